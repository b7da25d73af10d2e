/*
 * Text-change callback that writes each new input value into text state.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class ParsePageTextChange(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        text.value = value
    }
}
