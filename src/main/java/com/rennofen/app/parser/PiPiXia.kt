package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 皮皮虾解析器 */
class PiPiXia : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // The short link redirects to ".../item/<id>"; a link without a redirect is read as is.
        val location = Http.getLocation(shareUrl, defaultHeaders()) ?: shareUrl
        val videoId = UrlUtil.path(location).trim('/').substringAfterLast('/')
        if (videoId.isEmpty()) throw ParseException("parse video_id from share url fail")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://api.pipix.com/bds/cell/detail/?cell_type=1&aid=1319&app_name=super&cell_id=$videoId"
        val obj = JSONObject(Http.getText(reqUrl, defaultHeaders()))
        // status_code 0 is success; anything else carries the reason in "message".
        if (obj.optInt("status_code", -1) != 0) throw ParseException(obj.optString("message", "接口返回错误"))

        val item = obj.getJSONObject("data").getJSONObject("data").getJSONObject("item")
        val video = item.getJSONObject("video")
        val videoUrl = video.getJSONObject("video_high").getJSONArray("url_list").getJSONObject(0).getString("url")
        val coverUrl = video.optJSONObject("cover_image")?.optJSONArray("url_list")?.optJSONObject(0)?.optString("url").orEmpty()
        val author = item.getJSONObject("author")
        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = coverUrl,
            title = item.optString("content"),
            author = VideoAuthor(
                uid = author.opt("id")?.toString().orEmpty(),
                name = author.optString("name"),
                avatar = author.optJSONObject("avatar")?.optJSONArray("url_list")?.optJSONObject(0)?.optString("url").orEmpty()
            )
        )
    }
}
