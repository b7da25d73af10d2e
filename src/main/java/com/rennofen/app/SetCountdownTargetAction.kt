/*
 * Stores the countdown key and its display label as the shared clear-target pair.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class SetCountdownTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearTarget.value = "axiang_countdown" to "倒数日"
    }
}
