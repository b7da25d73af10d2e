package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * AcFun (A站)
 *
 * - parseShareUrl: 直接 GET 页面，解析 HTML 中的 var videoInfo / playInfo JSON
 * - parseVideoId:  将 videoId 拼接为 https://www.acfun.cn/v/{id} 后走分享链路
 */
class AcFun : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // 访问分享链接，使用 BaseParser 的默认请求头
        val html = Http.getText(shareUrl, defaultHeaders())

        // 正则匹配 var videoInfo = {...};
        val infoMatch = Regex("""var videoInfo =\s(.*?);""").find(html)
            ?: throw ParseException("failed to parse video JSON info from HTML")
        // The lazy match stops at the first ';' and '.' does not cross line breaks, so the JSON
        // must sit on one line with no semicolon inside, or JSONObject throws.
        val videoData = JSONObject(infoMatch.groupValues[1].trim())

        // 正则匹配 var playInfo = {...};
        val playMatch = Regex("""var playInfo =\s(.*?);""").find(html)
            ?: throw ParseException("failed to parse play info JSON info from HTML")
        // Only the first stream's first play URL is taken; a missing or empty array throws
        // JSONException, not ParseException.
        val playData = JSONObject(playMatch.groupValues[1].trim())

        // 使用 Jsoup 解析 DOM 获取作者信息
        val doc = Jsoup.parse(html)

        // 作者UID: div.up-info > a.info-item1 的 href（去掉 /upPage/ 前缀）
        val authorId = doc.select("div.up-info > a.info-item1")
            .attr("href").replace("/upPage/", "")

        // 作者昵称
        val authorName = doc.select("div.up-info span.up-name").first()?.text().orEmpty()

        // 作者头像
        val authorPic = doc.select("div.up-info span.up-avatar > img").attr("src")

        // 视频真实播放 URL
        val vurl = playData.getJSONArray("streams")
            .getJSONObject(0)
            .getJSONArray("playUrls")
            .getString(0)

        // optString yields an empty string when cover or title is absent.
        val cover = videoData.optString("cover")
        val title = videoData.optString("title")

        return VideoInfo(
            videoUrl = vurl,
            coverUrl = cover,
            title = title,
            author = VideoAuthor(authorId, authorName, authorPic)
        )
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        // The id is inserted as given, without encoding.
        val fxurl = "https://www.acfun.cn/v/$videoId"
        return parseShareUrl(fxurl)
    }
}
