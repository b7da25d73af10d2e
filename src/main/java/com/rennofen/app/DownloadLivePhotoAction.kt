/*
 * Hands the live photo url to download with the video/mp4 type.
 */
package com.rennofen.app

import android.content.Context
import com.rennofen.app.model.ImgInfo

internal class DownloadLivePhotoAction(
    private val context: Context,
    private val img: ImgInfo,
    private val title: String,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // A blank title is replaced by a fixed name, so title Trip with index 3 gives Trip-3.
        download(context, img.livePhotoUrl, "${title.ifBlank { "小林工具箱实况" }}-$index", "video/mp4", "mp4")
    }
}
