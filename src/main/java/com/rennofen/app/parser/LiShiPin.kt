/*
 * Gets the ID by stripping "/detail_" from the share URL path, then asks videoStatus.jsp for that
 * ID with the current Unix seconds attached. The returned srcUrl has the response's systemTime
 * embedded, and swapping it for "cont-<id>" gives the video address. Only the video and cover
 * fields are filled.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 梨视频解析器 */
class LiShiPin : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // A path of "/detail_123" gives "123". A path without that prefix is kept whole.
        val videoId = UrlUtil.path(shareUrl).replace("/detail_", "")
        if (videoId.isEmpty()) throw ParseException("parse video_id from share url fail")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        // The value is in seconds, not milliseconds.
        val ts = System.currentTimeMillis() / 1000
        val reqUrl = "https://www.pearvideo.com/videoStatus.jsp?contId=$videoId&mrd=$ts"
        val headers = mapOf(
            "Referer" to "https://www.pearvideo.com/detail_$videoId",
            "User-Agent" to UserAgents.randomWindows()
        )
        val text = Http.getText(reqUrl, headers)
        val obj = JSONObject(text)
        val videoInfo = obj.getJSONObject("videoInfo")
        val srcUrl = videoInfo.getJSONObject("videos").getString("srcUrl")
        val systemTime = obj.getString("systemTime")
        // Every occurrence of systemTime is replaced. If it does not occur, srcUrl is returned
        // unchanged.
        val videoUrl = srcUrl.replace(systemTime, "cont-$videoId")
        val coverUrl = videoInfo.getString("video_image")
        return VideoInfo(videoUrl = videoUrl, coverUrl = coverUrl)
    }
}
