/*
 * Builds a VideoInfo from two requests. The first reads the __NEXT_DATA__ script JSON of the
 * shared page. The second calls a media API with that JSON's media_id and appKey to get a playable
 * URL. Title, cover and author come from the page JSON. Both requests send the same headers map.
 * Lookup by id is not supported: parseVideoId always throws.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo

import org.json.JSONObject
import org.jsoup.Jsoup

class XinPianChang : BaseParser() {
    /**
     * Evaluated once at construction, so both requests of an instance carry the same User-Agent
     * value returned by UserAgents.randomWindows().
     */
    private val headers = mapOf(
        "User-Agent" to UserAgents.randomWindows(),
        "Upgrade-Insecure-Requests" to "1",
        "Referer" to "https://www.xinpianchang.com/"
    )

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val html = Http.getText(shareUrl, headers)
        val jsonText = Jsoup.parse(html).select("script#__NEXT_DATA__").first()?.data()
            ?: throw ParseException("failed to parse __NEXT_DATA__ from HTML")
        val detail = JSONObject(jsonText).getJSONObject("props").getJSONObject("pageProps").getJSONObject("detail")
        val appKey = detail.getJSONObject("video").getString("appKey")
        // get(...).toString() accepts media_id whether it is stored as a number or as a string.
        val mediaId = detail.get("media_id").toString()
        // mediaId and appKey are concatenated without encoding. The extend value is the
        // percent-encoded list "userInfo,userStatus".
        val mp4Api = "https://mod-api.xinpianchang.com/mod/api/v2/media/" + mediaId + "?appKey=" + appKey + "&extend=userInfo%2CuserStatus"
        val mp4Data = JSONObject(Http.getText(mp4Api, headers))
        // Only the first progressive entry's url is used. An empty array throws from
        // getJSONObject(0).
        val videoUrl = mp4Data.getJSONObject("data").getJSONObject("resource").getJSONArray("progressive").getJSONObject(0).getString("url")
        val userinfo = detail.getJSONObject("author").getJSONObject("userinfo")
        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = detail.optString("cover"),
            title = detail.optString("title"),
            author = VideoAuthor(
                uid = userinfo.get("id").toString(),
                name = userinfo.optString("username"),
                avatar = userinfo.optString("avatar")
            )
        )
    }

    override fun parseVideoId(videoId: String): VideoInfo = throw ParseException("")
}
