/*
 * Fetches Haokan video metadata as JSON by vid and maps it into a VideoInfo; share links are
 * reduced to their vid query value and go through the same lookup.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo

import org.json.JSONObject

/**
 * 百度好看视频解析
 */
class HaoKan : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val vid = UrlUtil.queryValue(shareUrl, "vid")
        return parseVideoId(vid)
    }

    override fun parseVideoId(videoId: String): VideoInfo {
        val reqUrl = "https://haokan.baidu.com/v?_format=json&vid=$videoId"
        val body = Http.getText(reqUrl, defaultHeaders())
        val json = JSONObject(body)

        // A missing errno counts as -1 and fails like any other non-zero code, using the "error"
        // field as the message when present.
        val errno = json.optInt("errno", -1)
        if (errno != 0) {
            throw ParseException(json.optString("error", "接口返回错误"))
        }

        // Each getJSONObject in this chain throws a JSONException if its key is absent, and that
        // exception is not wrapped in a ParseException.
        val videoMeta = json.getJSONObject("data")
            .getJSONObject("apiData")
            .getJSONObject("curVideoMeta")

        // mth itself is required, but the three author fields fall back to empty strings when
        // absent.
        val mth = videoMeta.getJSONObject("mth")
        return VideoInfo(
            videoUrl = videoMeta.getString("playurl"),
            coverUrl = videoMeta.getString("poster"),
            title = videoMeta.getString("title"),
            author = VideoAuthor(
                uid = mth.optString("mthid"),
                name = mth.optString("author_name"),
                avatar = mth.optString("author_photo")
            )
        )
    }
}
