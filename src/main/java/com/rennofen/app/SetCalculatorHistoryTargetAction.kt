/*
 * Stores the calculator key and its display label as the shared clear-target pair.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class SetCalculatorHistoryTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearTarget.value = "xiaolin_calculator" to "计算器历史"
    }
}
