/*
 * Stores each edited amount string in state as raw, unparsed text.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class PercentPanelAmountChange(
    private val amount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        amount.value = value
    }
}
