/*
 * Gets the ID by stripping "/pp/post/" from the share URL path, then POSTs a JSON body sent as
 * text/plain to fetch_content. Any "msg" key in the reply is raised as the error. The post's first
 * image ID picks the entry in the videos map and also builds the cover URL.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 皮皮搞笑解析器 */
class PiPiGaoXiao : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val videoId = UrlUtil.path(shareUrl).replace("/pp/post/", "")
        if (videoId.isEmpty()) throw ParseException("parse video_id from share url fail")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://share.ippzone.com/ppapi/share/fetch_content"
        val headers = mapOf(
            "Referer" to reqUrl,
            "Content-Type" to "text/plain;charset=UTF-8",
            "User-Agent" to UserAgents.randomWindows()
        )
        // pid is written as a bare JSON number, so a non-numeric ID makes the body invalid JSON.
        val body = """{"pid":$videoId,"type":"post","mid":null}"""
        val text = Http.postText(reqUrl, body, "text/plain;charset=UTF-8", headers)
        val obj = JSONObject(text)
        // The presence of "msg" alone aborts, whatever its value.
        if (obj.has("msg")) throw ParseException(obj.optString("msg"))

        val data = obj.getJSONObject("data").getJSONObject("post")
        // get().toString() turns a numeric or string ID such as 12345 into the key "12345", and
        // that key must exist in videos or getJSONObject throws.
        val imgId = data.getJSONArray("imgs").getJSONObject(0).get("id").toString()
        val videoUrl = data.getJSONObject("videos").getJSONObject(imgId).getString("url")
        val coverUrl = "https://file.ippzone.com/img/view/id/$imgId"
        val title = data.optString("content")
        return VideoInfo(videoUrl = videoUrl, coverUrl = coverUrl, title = title)
    }
}
