/*
 * Turns a Weibo share link into a VideoInfo along a route chosen from the URL shape. Links with a
 * fid query value or a /tv/show/ path go to parseVideoId, which posts the ID to the video
 * component API and reads its play info. Any other link is treated as a post. parsePostUrl tries
 * the mobile status API and falls back to the page's embedded render data. Both post routes share
 * extractPics and cleanText.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.ImgInfo
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * 微博视频解析。
 * 视频通过 h5.video.weibo.com 接口返回的 stream_url 进行解析。
 */
class WeiBo : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        if ("show?fid=" in shareUrl) {
            val videoId = UrlUtil.queryValue(shareUrl, "fid")
            return parseVideoId(videoId)
        }
        if ("/tv/show/" in shareUrl) {
            // The prefix is removed from the path, so /tv/show/ABC gives ABC.
            val videoId = UrlUtil.path(shareUrl).replace("/tv/show/", "")
            return parseVideoId(videoId)
        }

        // 微博帖子链接，取路径最后一段作为帖子 ID
        val urlParts = UrlUtil.path(shareUrl).trim('/').split("/")
        // Example: path /123/AbC trims to 123/AbC, splits into two parts and gives post ID AbC. An
        // empty or single-segment path throws.
        if (urlParts.size < 2) throw ParseException("unsupported weibo url format")

        val postId = urlParts.last()
        return parsePostUrl(postId, shareUrl)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://h5.video.weibo.com/api/component?page=/show/$videoId"
        val headers = mapOf(
            "Referer" to "https://h5.video.weibo.com/show/$videoId",
            "Content-Type" to "application/x-www-form-urlencoded",
            "User-Agent" to UserAgents.randomIos(),
        )
        // The form field data carries a JSON object that names the play-info component and passes
        // the ID as oid.
        val body = "data={\"Component_Play_Playinfo\":{\"oid\":\"$videoId\"}}"
        val resp = Http.postText(reqUrl, body, "application/x-www-form-urlencoded", headers)

        val json = JSONObject(resp)
        // getJSONObject and getString throw when data, the component object or stream_url is
        // absent. So stream_url is required even when urls exists.
        val playInfo = json.getJSONObject("data").getJSONObject("Component_Play_Playinfo")
        val playUrl = playInfo.getString("stream_url")

        // 若有 urls，取其中第一个地址
        var videoUrl = playUrl
        playInfo.optJSONObject("urls")?.let { urls ->
            if (urls.length() > 0) {
                // Uses whichever key keys() yields first. The value is prefixed with https:, which
                // assumes a scheme-relative address starting with //.
                val firstKey = urls.keys().next()
                videoUrl = "https:${urls.getString(firstKey)}"
            }
        }

        // A missing cover_image or avatar leaves only the bare https: prefix.
        val cover = "https:${playInfo.optString("cover_image")}"
        val title = playInfo.optString("title")
        // opt followed by toString accepts the id whether it arrives as a number or as a string.
        val authorId = playInfo.optJSONObject("user")?.opt("id")?.toString() ?: ""
        val authorName = playInfo.optString("author")
        val avatar = "https:${playInfo.optString("avatar")}"

        val author = VideoAuthor(authorId, authorName, avatar)
        return VideoInfo(videoUrl, cover, title, author = author)
    }

    private fun parsePostUrl(postId: String, originalUrl: String): VideoInfo {
        // 默认尝试移动 API
        val reqUrl = "https://m.weibo.cn/statuses/show?id=$postId"
        val apiHeaders = mapOf(
            "User-Agent" to UserAgents.randomIos(),
            "Referer" to "https://m.weibo.cn/",
            "Content-Type" to "application/json;charset=UTF-8",
            "X-Requested-With" to "XMLHttpRequest",
        )
        // Any exception here falls through to fetching the original share page, including a JSON
        // error or one from parseMobileApiData. So does a response without data. A failure of that
        // second fetch propagates.
        try {
            val apiResp = JSONObject(Http.getText(reqUrl, apiHeaders))
            if (apiResp.has("data")) {
                return parseMobileApiData(apiResp.getJSONObject("data"))
            }
        } catch (_: Exception) {
            // 若移动 API 抛出异常，回退到网页解析
        }
        // 回退到网页解析
        val htmlContent = Http.getText(
            originalUrl,
            mapOf("User-Agent" to UserAgents.randomIos()),
        )
        return parseHtmlPage(htmlContent)
    }

    private fun parseMobileApiData(data: JSONObject): VideoInfo {
        val text = data.optString("text")
        val user = data.optJSONObject("user")
        val plain = cleanText(text)
        val images = extractPics(data)
        // The author gets no uid, and both post routes leave the video and cover URLs empty, so
        // these results carry only text and pictures.
        val author = VideoAuthor(
            name = user?.optString("screen_name") ?: "",
            avatar = user?.optString("avatar_large") ?: "",
        )
        return VideoInfo(
            videoUrl = "", coverUrl = "", title = plain,
            images = images, author = author,
        )
    }

    private fun parseHtmlPage(html: String): VideoInfo {
        // Lazily captures the text between $render_data = and the first [0] after it, across
        // newlines. For example, $render_data = [{...}][0] captures [{...}], which is parsed as an
        // array and its first element used.
        val regex = Regex("""\${'$'}render_data\s*=\s*(.*?)\[0\]""", RegexOption.DOT_MATCHES_ALL)
        val match = regex.find(html) ?: throw ParseException("parse weibo html page fail")
        // $render_data 是数组，取其第一个元素
        val renderData = JSONArray(match.groupValues[1]).getJSONObject(0)

        // A missing status becomes an empty object, so every field below falls back to empty.
        val status = renderData.optJSONObject("status") ?: JSONObject()
        val user = status.optJSONObject("user")
        val text = status.optString("text")
        val plain = cleanText(text)
        val images = extractPics(status)
        val author = VideoAuthor(
            name = user?.optString("screen_name") ?: "",
            avatar = user?.optString("avatar_large") ?: "",
        )
        return VideoInfo(
            videoUrl = "", coverUrl = "", title = plain,
            images = images, author = author,
        )
    }

    private fun extractPics(container: JSONObject): List<ImgInfo> {
        val images = mutableListOf<ImgInfo>()
        val picsArray = container.optJSONArray("pics") ?: return images
        for (i in 0 until picsArray.length()) {
            val pic = picsArray.optJSONObject(i) ?: continue
            var large = ""
            // For each picture, the first size in the listed order whose nested url is non-empty
            // wins. Entries that are not objects, or that have no usable size, are skipped.
            for (size in arrayOf("large", "original", "bmiddle", "url")) {
                val url = pic.optJSONObject(size)?.optString("url") ?: ""
                if (url.isNotEmpty()) {
                    large = url
                    break
                }
            }
            if (large.isNotEmpty()) images.add(ImgInfo(large))
        }
        return images
    }

    /**
     * Drops every angle-bracket tag and trims, so 'hi <a>#t#</a> ' becomes 'hi #t#'.
     */
    private fun cleanText(text: String): String =
        Regex("<[^>]*>").replace(text, "").trim()
}
