/*
 * Resolves a work ID from the share path, calls the mobile watch API with it, and maps the content
 * object of a successful reply into a VideoInfo.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 六间房解析器 */
class SixRoom : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // "/minivideo/123" and "/v/123" both end with the work ID.
        val videoId = UrlUtil.path(shareUrl).trim('/').substringAfterLast('/')
        // For "/minivideo/321" the path trims to "minivideo/321" and yields "321". A path made
        // only of slashes leaves an empty ID and stops here.
        if (videoId.isEmpty()) throw ParseException("parse video_id from share url fail")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://v.6.cn/coop/mobile/index.php?padapi=minivideo-watchVideo.php&av=3.0&isnew=1&vid=$videoId"
        val obj = JSONObject(Http.getText(reqUrl, defaultHeaders()))
        // flag "001" is success; otherwise content holds the error text.
        if (obj.optString("flag") != "001") throw ParseException(obj.optString("content", "接口返回错误"))

        // Only playurl is required, because getString throws JSONException when it is absent.
        // Every other field falls back to an empty string.
        val content = obj.getJSONObject("content")
        return VideoInfo(
            videoUrl = content.getString("playurl"),
            coverUrl = content.optString("picurl"),
            title = content.optString("title"),
            author = VideoAuthor(
                uid = content.optString("uid"),
                name = content.optString("alias"),
                avatar = content.optString("picuser")
            )
        )
    }
}
