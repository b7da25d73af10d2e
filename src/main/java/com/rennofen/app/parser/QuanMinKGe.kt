/*
 * Turns a sing-along share link into a VideoInfo. It takes the share ID from the link, fetches the
 * play page for that ID and reads the detail object embedded in the page's HTML. parseShareUrl
 * only extracts the ID, and parseVideoId does the fetch and the mapping, so both entry points give
 * the same result for one ID.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 全民K歌解析器 */
class QuanMinKGe : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // The share ID comes from the "s" query parameter of the play page.
        val shareId = UrlUtil.queryValue(shareUrl, "s")
        // queryValue throws ParseException when s is missing or empty, so such a link never
        // reaches the request.
        return parseVideoId(shareId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://kg.qq.com/node/play?s=$videoId"
        val html = Http.getText(reqUrl, defaultHeaders())
        // The page state is one JSON object assigned to window.__DATA__ inside a script tag.
        val m = Regex("window\\.__DATA__\\s*=\\s*(.*?);?\\s*</script>", RegexOption.DOT_MATCHES_ALL).find(html)
            ?: throw ParseException("parse video json info from html fail")
        // The lazy group stops before the optional semicolon, so for "= {...};</script>" only the
        // braces reach JSONObject. A page without detail makes getJSONObject throw JSONException
        // rather than ParseException.
        val detail = JSONObject(m.groupValues[1].trim()).getJSONObject("detail")
        // A song without a video has only the audio address, which then stands as the music.
        val musicUrl = detail.optString("playurl")
        return VideoInfo(
            videoUrl = detail.optString("playurl_video"),
            coverUrl = detail.optString("cover"),
            title = detail.optString("content"),
            musicUrl = musicUrl,
            author = VideoAuthor(
                uid = detail.optString("uid"),
                name = detail.optString("nick"),
                avatar = detail.optString("avatar")
            )
        )
    }
}
