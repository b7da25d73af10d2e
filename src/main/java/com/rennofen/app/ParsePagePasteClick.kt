/*
 * Replaces the input text with whatever clipboardText returns, discarding what was typed before.
 */
package com.rennofen.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ParsePagePasteClick(
    private val context: Context,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        text.value = clipboardText(context)
    }
}
