/*
 * Reads a note from the share page's embedded initial state and returns either a video or a list
 * of images, where each image may carry a live-photo clip. Short links are first resolved through
 * their redirect. parseVideoId builds a note page address and goes down the same path. The state
 * is parsed with JsLikeJson, and the first entry of note.noteDetailMap is taken. firstStreamUrl
 * supplies both the video address and each live clip.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.JsLikeJson
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.ImgInfo
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 小红书解析器：视频笔记与图文笔记（含实况图） */
class RedBook : BaseParser() {

    /**
     * The expression body runs on every call, so the redirect lookup and the page fetch each ask
     * UserAgents.randomWindows for their own value.
     */
    override fun defaultHeaders(): Map<String, String> = mapOf("User-Agent" to UserAgents.randomWindows())

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // xhslink.com short links redirect to the note page, whose query carries the share token.
        val pageUrl = if (UrlUtil.host(shareUrl).contains("xhslink.com")) {
            Http.getLocation(shareUrl, defaultHeaders()) ?: throw ParseException("无法从短链获取笔记地址")
        } else {
            shareUrl
        }
        val html = Http.getText(pageUrl, defaultHeaders())
        // The state is a JS object literal that may hold bare undefined values, hence JsLikeJson.
        val m = Regex("window\\.__INITIAL_STATE__\\s*=\\s*(.*?)</script>", RegexOption.DOT_MATCHES_ALL).find(html)
            ?: throw ParseException("parse video json info from html fail")
        // The group ends at the first closing script tag after the marker. A state without note or
        // noteDetailMap makes getJSONObject throw JSONException.
        val detailMap = JsLikeJson.parse(m.groupValues[1].trim()).getJSONObject("note").getJSONObject("noteDetailMap")
        val keys = detailMap.keys()
        if (!keys.hasNext()) throw ParseException("笔记不存在或已删除")
        // Only the first key the iterator yields is read. With several notes in the map, which one
        // that is depends on JSONObject's iteration order.
        val note = detailMap.getJSONObject(keys.next()).getJSONObject("note")

        val images = mutableListOf<ImgInfo>()
        val imageList = note.optJSONArray("imageList")
        if (imageList != null) {
            for (i in 0 until imageList.length()) {
                val img = imageList.getJSONObject(i)
                // A live photo carries its clip in stream.h264, like a video note.
                val live = if (img.optBoolean("livePhoto")) firstStreamUrl(img) else ""
                images.add(ImgInfo(url = img.optString("urlDefault"), livePhotoUrl = live))
            }
        }
        // A video note keeps its images only as the cover.
        val videoUrl = if (note.optString("type") == "video") firstStreamUrl(note.optJSONObject("video")?.optJSONObject("media")) else ""
        val user = note.optJSONObject("user")
        // A note typed video whose h264 stream is absent keeps videoUrl empty, so its images are
        // returned after all. A bare undefined under video reads as the string undefined, which
        // optJSONObject turns into null.
        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = images.firstOrNull()?.url.orEmpty(),
            title = note.optString("title").ifEmpty { note.optString("desc") },
            images = if (videoUrl.isEmpty()) images else ArrayList(),
            author = VideoAuthor(
                uid = user?.optString("userId").orEmpty(),
                name = user?.optString("nickname").orEmpty(),
                avatar = user?.optString("avatar").orEmpty()
            )
        )
    }

    override fun parseVideoId(videoId: String): VideoInfo =
        parseShareUrl("https://www.xiaohongshu.com/discovery/item/$videoId")

    /**
     * A null holder or any missing level of stream.h264[0].masterUrl yields an empty string
     * instead of an exception.
     */
    private fun firstStreamUrl(holder: JSONObject?): String =
        holder?.optJSONObject("stream")?.optJSONArray("h264")?.optJSONObject(0)?.optString("masterUrl").orEmpty()
}
