package com.rennofen.app.model

/**
 * 作品作者信息。
 */
data class VideoAuthor(
    var uid: String = "",
    var name: String = "",
    var avatar: String = "",
)
