/*
 * Reads the pid query parameter from a share link and posts it as JSON to a share detail endpoint.
 * A VideoInfo is then built from data.post. The video URL is found indirectly, keyed by the id of
 * the first image. The cover is always left empty. Ids that do not parse as a Long throw
 * ParseException with the id itself as the message.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo

import org.json.JSONObject

class ZuiYou : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val videoId = UrlUtil.queryValue(shareUrl, "pid")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        // toLongOrNull rejects empty text, non-digits and values beyond Long range. For example,
        // "12a" goes to the else branch.
        if (videoId.toLongOrNull() != null) {
            val pid = videoId.toLong()
            val reqUrl = "https://share.xiaochuankeji.cn/planck/share/post/detail_h5"
            val requestBody = JSONObject()
            // The body carries an empty-string key beside pid, and pid is put as a JSON number,
            // not a string.
            requestBody.put("", "")
            requestBody.put("pid", pid)
            val response = Http.postText(reqUrl, requestBody.toString(), "application/json",
                defaultHeaders()
            )
            val data = JSONObject(response)
            val postData = data.getJSONObject("data").getJSONObject("post")
            // Example: imgs[0].id 456 becomes "456", and the URL is then read from
            // videos["456"].url. This lookup throws if that key is missing.
            val id = postData.getJSONArray("imgs").getJSONObject(0).get("id").toString()
            val memberData = postData.getJSONObject("member")
            val downloadUrl = postData.getJSONObject("videos").getJSONObject(id).getString("url")
            val title = postData.optString("content")
            val author = VideoAuthor(
                uid = memberData.get("id").toString(),
                name = memberData.optString("name"),
                avatar = memberData.getJSONObject("avatar_urls").getJSONObject("origin").getJSONArray("urls").getString(0)
            )
            return VideoInfo(
                videoUrl = downloadUrl,
                title = title,
                coverUrl = "",
                author = author
            )
        } else {
            throw ParseException(videoId)
        }
    }
}
