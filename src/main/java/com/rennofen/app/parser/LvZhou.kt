/*
 * Scrapes the share page with Jsoup. A bare ID is first turned into a share URL and then takes the
 * same path. Elements that are missing give empty strings instead of errors.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.jsoup.Jsoup

/** 绿洲解析器 */
class LvZhou : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val html = Http.getText(shareUrl, defaultHeaders())
        val doc = Jsoup.parse(html)
        // Elements.attr returns the value from the first matched element that has the attribute,
        // or "" if none has it.
        val videoUrl = doc.select("video").attr("src")
        val avatarUrl = doc.select("a.avatar img").attr("src")
        val coverStyle = doc.select("div.video-cover").attr("style")
        var coverUrl = ""
        if (coverStyle.isNotEmpty()) {
            val m = Regex("background-image:url\\((.*)\\)").find(coverStyle)
            if (m != null) coverUrl = m.groupValues[1]
        }
        val title = doc.select("div.status-title").first()?.text() ?: ""
        val author = doc.select("div.nickname").first()?.text() ?: ""
        return VideoInfo(videoUrl = videoUrl, coverUrl = coverUrl, title = title,
            author = VideoAuthor(name = author, avatar = avatarUrl))
    }

    override fun parseVideoId(videoId: String): VideoInfo =
        parseShareUrl("https://m.oasis.weibo.cn/v1/h5/share?sid=$videoId")
}
