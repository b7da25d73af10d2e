/*
 * Resolves a Weishi share link by taking its id query value as the feed ID and fetching the
 * play-page JSON. It checks both error fields, then builds a VideoInfo from the first feed's video
 * URL, its first image as cover and its poster as author.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/**
 * 微视解析。
 */
class WeiShi : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val videoId = UrlUtil.queryValue(shareUrl, "id")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl =
            "https://h5.weishi.qq.com/webapp/json/weishi/WSH5GetPlayPage?feedid=$videoId"
        val body = Http.getText(reqUrl, defaultHeaders())

        val json = JSONObject(body)
        // A missing ret counts as -1 and fails. A non-empty errmsg inside data also fails.
        if (json.optInt("ret", -1) != 0) {
            throw ParseException(json.optString("msg", "接口返回错误"))
        }
        val dataObj = json.getJSONObject("data")
        val errmsg = dataObj.optString("errmsg")
        if (errmsg.isNotEmpty()) {
            throw ParseException(errmsg)
        }

        val feeds = dataObj.getJSONArray("feeds")
        // Only the first feed is read. An empty feeds or images array, or a missing video_url,
        // throws JSONException.
        val item = feeds.getJSONObject(0)
        val poster = item.getJSONObject("poster")

        val videoUrl = item.getString("video_url")
        val cover = item.getJSONArray("images").getJSONObject(0).getString("url")
        val desc = item.optString("feed_desc_withat")

        val userName = poster.optString("nick")
        val userAvatar = poster.optString("avatar")

        val author = VideoAuthor(
            uid = poster.optString("id"),
            name = userName,
            avatar = userAvatar,
        )

        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = cover,
            title = desc,
            author = author,
        )
    }
}
