/*
 * Clears the pending delete target by setting the shared state to null.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class NotesPageClearDeleteTarget(
    private val deleteTarget: MutableState<Note?>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
