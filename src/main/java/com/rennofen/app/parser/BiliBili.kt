/*
 * Resolves a Bilibili share link or BV id to a VideoInfo through two JSON API requests.
 * parseShareUrl reduces the link to a BV id with getBvidFromUrl, which follows b23.tv redirects
 * and reads the /video/BV... path segment. parseVideoId then calls the view API for the first
 * page's cid and the owner, cover and title, and calls the playurl API for the first durl entry.
 * Every request, including the redirect lookup, sends the headers from defaultHeaders. A bad link,
 * a non-zero API code or an empty play URL raises ParseException.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bilibili (B站)
 *
 * - b23.tv 短链通过 Http.getLocation() 读取重定向地址
 * - 请求头包含 User-Agent + Referer
 */
class BiliBili : BaseParser() {

    private val userAgent =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36"

    /**
     * Replaces the BaseParser headers for all three requests this class makes.
     */
    override fun defaultHeaders(): Map<String, String> = mapOf(
        "User-Agent" to userAgent,
        "Referer" to "https://www.bilibili.com/",
    )

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val bvId = getBvidFromUrl(shareUrl)
        return parseVideoId(bvId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        // 第一步：获取 cid
        val infoUrl = "https://api.bilibili.com/x/web-interface/view?bvid=$videoId"
        val viewResponse = JSONObject(Http.getText(infoUrl, defaultHeaders()))
        val result = viewResponse.optJSONObject("data")
        val pageArray: JSONArray? = result?.optJSONArray("pages")
        // A missing code defaults to -1, so it counts as a failure. At least one page is required
        // because the cid is taken from pages[0].
        if (viewResponse.optInt("code", -1) != 0 || pageArray == null || pageArray.length() == 0) {
            throw ParseException("无法获取该视频: ${viewResponse.optString("message", "未知错误")}")
        }
        // Data must exist here, since pageArray was read from it.
        val data = viewResponse.getJSONObject("data")
        // Only the first page's cid is used, so a multi-part video resolves to its first part.
        val cid = pageArray.getJSONObject(0).getLong("cid")

        // 第二步：获取播放链接
        val playUrlApi =
            "https://api.bilibili.com/x/player/playurl?otype=json&fnver=0&fnval=0&qn=80&bvid=$videoId&cid=$cid&platform=html5"
        val playResponse = JSONObject(Http.getText(playUrlApi, defaultHeaders()))
        if (playResponse.optInt("code", -1) != 0) {
            throw ParseException("B站API返回错误: ${playResponse.optString("message", "未知错误")} (code: ${playResponse.optInt("code")})")
        }
        val playData = playResponse.optJSONObject("data")
        // The chain gives an empty string if data, durl or url is missing, or if durl is empty.
        // The check below turns that into a ParseException.
        val vurl = playData?.optJSONArray("durl")
            ?.takeIf { it.length() > 0 }
            ?.getJSONObject(0)
            ?.optString("url")
            .orEmpty()

        if (vurl.isEmpty()) {
            throw ParseException("无法获取该视频播放链接")
        }

        val author = data.optJSONObject("owner")
        val cover = data.optString("pic")
        val title = data.optString("title")
        // mid is read with opt and toString, so either a numeric or a string id becomes text.
        val authorId = author?.opt("mid")?.toString().orEmpty()
        val authorName = author?.optString("name").orEmpty()
        val authorPic = author?.optString("face").orEmpty()

        return VideoInfo(
            videoUrl = vurl,
            coverUrl = cover,
            title = title,
            author = VideoAuthor(authorId, authorName, authorPic)
        )
    }

    /** 从 URL 中提取 bv 号 */
    private fun getBvidFromUrl(url: String): String {
        val host = UrlUtil.host(url)
        val bvid = when {
            // b23.tv 短链：读取 Location 取重定向后的 URL
            host.contains("b23.tv") -> {
                val location = Http.getLocation(url, defaultHeaders())
                    ?: throw ParseException("无法从b23.tv获取重定向链接")
                // The redirect target is parsed again from the start, so a chain of b23.tv
                // redirects is followed one hop per call.
                return getBvidFromUrl(location)
            }
            host.contains("bilibili.com") -> {
                // 路径形如 /video/BVxxxx —— 取路径第二段
                val segs = UrlUtil.path(url).trim('/').split("/")
                // For example, "/video/BV1ab/" trims to "video/BV1ab" and splits into ["video",
                // "BV1ab"], which yields "BV1ab". Any other shape yields "".
                if (segs.size >= 2 && segs[0] == "video" && segs[1].startsWith("BV")) segs[1] else ""
            }
            else -> ""
        }
        // This is reached when the host is unknown or a bilibili.com path does not match.
        if (bvid.isEmpty()) throw ParseException("不是有效的B站视频链接")
        return bvid
    }
}
