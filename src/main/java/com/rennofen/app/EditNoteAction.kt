/*
 * Opens the note editor: it stores the note to edit, where null means a new note, then switches
 * the route to the editor.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class EditNoteAction(
    private val editingNoteState: MutableState<Note?>,
    private val routeState: MutableState<String>
) : (Note?) -> Unit {
    override fun invoke(note: Note?) {
        // A null note is stored as is, replacing any previously edited note.
        editingNoteState.value = note
        routeState.value = "note_edit"
    }
}
