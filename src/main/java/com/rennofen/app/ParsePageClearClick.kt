/*
 * Empties the parse input by writing an empty string to text.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class ParsePageClearClick(
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        text.value = ""
    }
}
