/*
 * Stores the shopping key and its display label as the shared clear-target pair.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class SetShoppingTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearTarget.value = "axiang_shopping" to "购物清单"
    }
}
