/*
 * Looks up a Huya video by numeric id through the moment content API and maps the result into a
 * VideoInfo; share links are reduced to that id with a regex first.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo

import org.json.JSONObject

/**
 * 虎牙视频解析
 */
class HuYa : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // 取 ".html" 前的数字路径段作为 videoId
        val regex = Regex("/(\\d+).html")
        val match = regex.find(shareUrl) ?: throw ParseException("parse video_id from share url fail")
        val videoId = match.groupValues[1]
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://liveapi.huya.com/moment/getMomentContent?videoId=$videoId"
        // These headers replace defaultHeaders, and a new Windows user agent is picked on each
        // call.
        val headers = mapOf(
            "User-Agent" to UserAgents.randomWindows(),
            "Referer" to "https://v.huya.com/"
        )
        val body = Http.getText(reqUrl, headers)
        val json = JSONObject(body)

        val videoInfo = json.getJSONObject("data")
            .getJSONObject("moment")
            .getJSONObject("videoInfo")

        // A missing or zero uid is reported as "video not found" before any other field is read.
        val uid = videoInfo.optLong("uid", 0L)
        if (uid == 0L) {
            throw ParseException("video not found")
        }

        // The URL of the first definitions entry is used; missing fields here throw JSONException,
        // and uid is passed on as a string through optString.
        return VideoInfo(
            videoUrl = videoInfo.getJSONArray("definitions").getJSONObject(0).getString("url"),
            coverUrl = videoInfo.getString("videoCover"),
            title = videoInfo.getString("videoTitle"),
            author = VideoAuthor(
                uid = videoInfo.optString("uid"),
                name = videoInfo.optString("actorNick"),
                avatar = videoInfo.optString("actorAvatarUrl")
            )
        )
    }
}
