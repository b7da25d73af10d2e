/*
 * Stores each edited percent string in state as raw, unparsed text.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class PercentPanelPercentChange(
    private val percent: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        percent.value = value
    }
}
