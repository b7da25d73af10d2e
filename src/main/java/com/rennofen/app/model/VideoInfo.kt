package com.rennofen.app.model

/**
 * 解析结果实体。
 */
data class VideoInfo(
    /** 视频链接 */
    var videoUrl: String = "",
    /** 封面链接 */
    var coverUrl: String = "",
    /** 作品标题 */
    var title: String = "",
    /** 背景音乐链接 */
    var musicUrl: String = "",
    /** 图集图片 */
    var images: List<ImgInfo> = ArrayList(),
    /** 作品作者信息 */
    var author: VideoAuthor = VideoAuthor()
)
