/*
 * Stores the notes key and its display label as the shared clear-target pair.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class SetNotesTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearTarget.value = "xiaolin_notes" to "便签"
    }
}
