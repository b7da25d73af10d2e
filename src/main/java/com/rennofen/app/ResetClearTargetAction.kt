/*
 * Sets the shared clear target to null, the same reset that runs after a clear.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class ResetClearTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearTarget.value = null
    }
}
