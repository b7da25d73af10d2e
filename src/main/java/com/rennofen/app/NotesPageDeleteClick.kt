/*
 * Marks the captured note as pending deletion by storing it in deleteTarget.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class NotesPageDeleteClick(
    private val note: Note,
    private val deleteTarget: MutableState<Note?>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = note
    }
}
