package com.rennofen.app.core

import com.rennofen.app.model.VideoInfo

/**
 * Each parser turns either a share link or a bare work ID into a VideoInfo.
 */
abstract class BaseParser {

    /** 短链分享口令 -> 解析成 VideoInfo */
    abstract fun parseShareUrl(shareUrl: String): VideoInfo

    /** 纯作品 ID -> 解析成 VideoInfo */
    abstract fun parseVideoId(videoId: String): VideoInfo

    /**
     * Defaults to one random iOS User-Agent; subclasses may override.
     */
    open fun defaultHeaders(): Map<String, String> = Http.defaultHeaders()
}
