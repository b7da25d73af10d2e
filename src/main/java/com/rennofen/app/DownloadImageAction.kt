/*
 * Hands the image's url to download with the image/jpeg type.
 */
package com.rennofen.app

import android.content.Context
import com.rennofen.app.model.ImgInfo

internal class DownloadImageAction(
    private val context: Context,
    private val img: ImgInfo,
    private val title: String,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // A blank title is replaced by a fixed name, so title Trip with index 2 gives Trip-2.
        download(context, img.url, "${title.ifBlank { "小林工具箱图片" }}-$index", "image/jpeg", guessExtension(img.url, "jpg"))
    }
}
