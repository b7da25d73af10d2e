/*
 * Stores each edited discount string in state as raw, unparsed text.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class PercentPanelDiscountChange(
    private val discount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        discount.value = value
    }
}
