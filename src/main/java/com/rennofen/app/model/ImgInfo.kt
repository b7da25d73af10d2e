package com.rennofen.app.model

/**
 * 图集中的单张图片。
 */
data class ImgInfo(
    var url: String = "",
    var livePhotoUrl: String = "",
)
