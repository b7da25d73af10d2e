/*
 * Leaves the note editor for the notes list, both on back and after a save.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

/**
 * Only the route changes; the editing note keeps its current value.
 */
internal class GoToNotesAction(private val routeState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        routeState.value = "notes"
    }
}
