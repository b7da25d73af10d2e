/*
 * Turns a share link into a VideoInfo. The link is resolved to a path, and its last path segment
 * is taken as the id. That id is used to fetch a mobile share page, and the JSON assigned to
 * window._ROUTER_DATA in that page is parsed. parseShareUrl only derives the id and hands it to
 * parseVideoId. Required JSON keys are read with org.json get calls, which throw when a key is
 * absent. desc and the author's unique_id and nickname use opt calls and fall back to empty
 * strings.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo

import org.json.JSONObject

class XiGua : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // A direct link is read as it is; a short link is read from its redirect.
        val url = if (shareUrl.startsWith("https://www.ixigua.com/")) shareUrl else Http.getLocation(shareUrl).orEmpty()
        val videoId = url.substringBefore('?').trim().trimEnd('/').substringAfterLast('/')
            .ifEmpty { throw ParseException("failed to get video_id from share URL") }
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://m.ixigua.com/douyin/share/video/" + videoId +
                "?aweme_type=107&schema_type=1&utm_source=copy&utm_campaign=client_share&utm_medium=android&app=aweme"
        val html = Http.getText(reqUrl, defaultHeaders())
        // The lazy group with DOT_MATCHES_ALL may span newlines and stops at the first </script>
        // after the assignment.
        val jsonText = Regex("window\\._ROUTER_DATA\\s*=\\s*(.*?)</script>", RegexOption.DOT_MATCHES_ALL)
                .find(html)?.groupValues?.get(1) ?: throw ParseException("parse video json info from html fail")
        val json = JSONObject(jsonText.trim())
        val videoInfoRes = json
                .getJSONObject("loaderData")
                .getJSONObject("video_(id)/page")
                .getJSONObject("videoInfoRes")
        val items = videoInfoRes.getJSONArray("item_list")
        // An empty item_list is reported with the first filter_list entry's detail_msg when one
        // exists, otherwise with the default message.
        if (items.length() == 0) {
            val filter = videoInfoRes.optJSONArray("filter_list")
            var msg = "failed to parse video info from HTML"
            if (filter != null && filter.length() > 0) {
                msg = filter.getJSONObject(0).optString("detail_msg", msg)
            }
            throw ParseException(msg)
        }
        val data = items.getJSONObject(0)
        // Only the first play URL is kept, and every "playwm" in it is replaced by "play".
        val downloadPlayAddr =
            data.getJSONObject("video").getJSONObject("play_addr").getJSONArray("url_list").getString(0)
                .replace("playwm", "play")
        val author = data.getJSONObject("author")
        val downloadCoverAddr = data.getJSONObject("video").getJSONObject("cover").getJSONArray("url_list").getString(0)
        val title = data.optString("desc")
        // The first three arguments are positional: video URL, cover URL and title. The avatar is
        // the first avatar_thumb URL.
        return VideoInfo(
            downloadPlayAddr,
            downloadCoverAddr,
            title, author = VideoAuthor(author.optString("unique_id"),
                author.optString("nickname"),
                author.getJSONObject("avatar_thumb")
                    .getJSONArray("url_list").getString(0))
        )
    }
}
