/*
 * Resolves an X/Twitter share link to a VideoInfo through the syndication tweet-result endpoint.
 * parseShareUrl follows a t.co short link to its redirect target, pulls out the numeric status ID
 * and hands it to parseVideoId, which signs the request with computeToken and reads the JSON.
 * Media is chosen in three tiers, and each later tier runs only while no video URL has been found:
 * the mediaDetails video or GIF, then the top-level video object, then photos. pickMaxBitrateMp4
 * picks the variant for both video tiers.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.model.ImgInfo
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * X(推特) 视频解析。通过 syndication API。
 *
 *  - 短链 t.co 重定向解析 location 得真实推文 URL
 *  - 提取 status ID，自实现 syndication token 算法
 *  - 请求 cdn.syndication.twimg.com/tweet-result
 *  - 视频：取 `video/mp4` 中最大码率的 variant；图片：取 mediaDetails photo 的 media_url_https
 */
class Twitter : BaseParser() {

    /**
     * The same desktop browser user agent is sent with the redirect lookup and with the API
     * request.
     */
    private val ua =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        var targetUrl = shareUrl
        // If the redirect lookup yields null, the short link is kept and extractTweetId then
        // throws, because the link has no status path.
        if ("t.co/" in shareUrl) {
            targetUrl = Http.getLocation(shareUrl, mapOf("User-Agent" to ua)) ?: targetUrl
        }
        val tweetId = extractTweetId(targetUrl)
        return parseVideoId(tweetId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val token = computeToken(videoId)
        val apiUrl = "https://cdn.syndication.twimg.com/tweet-result?id=$videoId&token=$token"
        val headers = mapOf(
            "User-Agent" to ua,
            "Accept" to "application/json",
            "Referer" to "https://platform.twitter.com/",
        )
        val body = Http.getText(apiUrl, headers)

        // A body that is not JSON makes the JSONObject constructor throw. Missing user fields fall
        // back to empty strings through optString or the null-safe default.
        val data = JSONObject(body)
        val user = data.optJSONObject("user")
        val userName = user?.optString("name") ?: ""
        val userScreenName = user?.optString("screen_name") ?: ""
        val userAvatar = user?.optString("profile_image_url_https") ?: ""
        val userId = user?.optString("id_str") ?: ""
        val desc = data.optString("text")

        var videoUrl = ""
        var cover = ""
        val medias = mutableListOf<ImgInfo>()

        // 主来源：mediaDetails 的 type==video / animated_gif
        val mediaDetails = data.optJSONArray("mediaDetails")
        if (mediaDetails != null) {
            for (i in 0 until mediaDetails.length()) {
                val item = mediaDetails.getJSONObject(i)
                // Only the first video or animated_gif entry is used, because break ends the scan
                // there. Its cover is kept even if it has no mp4 variant.
                when (item.optString("type")) {
                    "video", "animated_gif" -> {
                        cover = item.optString("media_url_https")
                        val variants = item.optJSONObject("video_info")?.optJSONArray("variants")
                        videoUrl = pickMaxBitrateMp4(variants, videoUrl)
                        break
                    }
                }
            }
        }

        // 二级：顶层 data.video.variants（例如无 mediaDetails 的视频帖）
        if (videoUrl.isEmpty()) {
            // This tier is reached only when mediaDetails gave no mp4. The poster replaces the
            // cover only when the variants array is non-empty.
            val top = data.optJSONObject("video")
            val variants = top?.optJSONArray("variants")
            if (variants != null && variants.length() > 0) {
                cover = data.optJSONObject("video")?.optString("poster") ?: cover
                videoUrl = pickMaxBitrateMp4(variants, videoUrl)
            }
        }

        // 三级：纯图片推文 —— 收集 mediaDetails 中 type==photo 的 media_url_https
        if (videoUrl.isEmpty() && mediaDetails != null) {
            // Photos are collected only when no video was found, so a tweet with both yields just
            // the video. The first photo becomes the cover.
            for (i in 0 until mediaDetails.length()) {
                val item = mediaDetails.getJSONObject(i)
                if (item.optString("type") == "photo") {
                    val photoUrl = item.optString("media_url_https")
                    if (photoUrl.isNotEmpty()) medias.add(ImgInfo(photoUrl))
                }
            }
            if (medias.isNotEmpty()) cover = medias[0].url
        }

        if (videoUrl.isEmpty() && medias.isEmpty()) {
            throw ParseException("该推文中没有找到视频或图片")
        }

        // The display name falls back to the screen name when name is empty.
        val author = VideoAuthor(userId, userName.ifEmpty { userScreenName }, userAvatar)
        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = cover,
            title = desc,
            images = medias,
            author = author,
        )
    }

    /** 在所有 content_type == video/mp4 的 variant 中取 bitrate 最大者。 */
    private fun pickMaxBitrateMp4(variants: JSONArray?, current: String): String {
        // Example: mp4 bitrates 0, 832000 and 2176000, in that order. The first is taken because
        // best is empty, then each larger bitrate replaces it, ending at 2176000. Variants that
        // are not mp4 are skipped, and with no mp4 at all, current is returned unchanged.
        if (variants == null) return current
        var best = current
        var maxBitrate = 0
        for (i in 0 until variants.length()) {
            val v = variants.getJSONObject(i)
            if (v.optString("content_type") != "video/mp4") continue
            val bitrate = v.optInt("bitrate", 0)
            val u = v.optString("url")
            if (bitrate > maxBitrate || best.isEmpty()) {
                maxBitrate = bitrate
                best = u
            }
        }
        return best
    }

    private fun extractTweetId(shareUrl: String): String {
        // Accepts twitter.com or x.com with a status or statuses segment after the user name. For
        // example, user/status/123?s=20 gives 123. No match throws ParseException.
        val regex = Regex("""(?:twitter\.com|x\.com)/[^/]+/status(?:es)?/(\d+)""")
        val match = regex.find(shareUrl)
            ?: throw ParseException("无法从 URL 中提取推文 ID: $shareUrl")
        return match.groupValues[1]
    }

    companion object {
        /**
         * 由推文 ID 计算 syndication token：(id / 1e15) * π，
         * 再去掉其字符串中的 "0" 和 "."。
         */
        fun computeToken(tweetId: String): String {
            val id = tweetId.toDouble()
            val token = (id / 1000000000000000.0) * Math.PI
            return token.toString().replace("0", "").replace(".", "")
        }
    }
}
