package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 全民小视频解析器 */
class QuanMin : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // The work ID comes from the "vid" query parameter.
        val videoId = UrlUtil.queryValue(shareUrl, "vid")
        return parseVideoId(videoId)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://quanmin.hao222.com/wise/growth/api/sv/immerse?source=share-h5&pd=qm_share_mvideo&_format=json&vid=$videoId"
        val json = JSONObject(Http.getText(reqUrl, defaultHeaders()))
        // A missing errno counts as -1, so only an explicit 0 passes.
        if (json.optInt("errno", -1) != 0) throw ParseException(json.optString("error", "接口返回错误"))

        val data = json.getJSONObject("data")
        val meta = data.getJSONObject("meta")
        // The first clarity is the one the share page plays.
        val videoUrl = meta.getJSONObject("video_info").getJSONArray("clarityUrl").getJSONObject(0).getString("url")
        val author = data.optJSONObject("author")
        return VideoInfo(
            videoUrl = videoUrl,
            coverUrl = meta.optString("image"),
            title = meta.optString("title"),
            author = VideoAuthor(
                uid = author?.optString("id").orEmpty(),
                name = author?.optString("name").orEmpty(),
                avatar = author?.optString("icon").orEmpty()
            )
        )
    }
}
