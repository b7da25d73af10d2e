/*
 * Resolves a DouPai share link by taking its id query parameter and fetching that topic's JSON.
 * Video URL, cover and title come from data through getString, which throws JSONException when a
 * key is absent. Author fields come from data.userId through optString and fall back to empty
 * strings.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/**
 * DouPai (逗拍)
 *
 * 通过 https://v2.doupai.cc/topic/{id}.json 获取 JSON 数据。
 */
class DouPai : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val id = UrlUtil.queryValue(shareUrl, "id")
        return parseVideoId(id)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val apiUrl = "https://v2.doupai.cc/topic/$videoId.json"
        val response = JSONObject(Http.getText(apiUrl, defaultHeaders()))
        // A missing data or userId object throws JSONException, not ParseException.
        val data = response.getJSONObject("data")
        val userId = data.getJSONObject("userId")

        val vurl = data.getString("videoUrl")
        val cover = data.getString("imageUrl")
        val title = data.getString("name")
        val authorId = userId.optString("id")
        val authorName = userId.optString("name")
        val authorPic = userId.optString("avatar")

        return VideoInfo(
            videoUrl = vurl,
            coverUrl = cover,
            title = title,
            author = VideoAuthor(authorId, authorName, authorPic)
        )
    }
}
