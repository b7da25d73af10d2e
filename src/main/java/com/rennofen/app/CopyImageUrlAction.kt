/*
 * Passes the image's url to copy, using the context given at construction.
 */
package com.rennofen.app

import android.content.Context
import com.rennofen.app.model.ImgInfo

internal class CopyImageUrlAction(
    private val context: Context,
    private val img: ImgInfo
) : () -> Unit {
    override fun invoke() {
        copy(context, img.url)
    }
}
