/*
 * Deletes the note held in deleteTarget when called as a plain callback, then reloads notes and
 * clears the target.
 */
package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class NotesPageDeleteAction(
    private val context: Context,
    private val deleteTarget: MutableState<Note?>,
    private val notes: MutableState<List<Note>>
) : () -> Unit {
    override fun invoke() {
        val target = deleteTarget.value
        // Throws IllegalStateException when no target is set, so callers must set deleteTarget
        // first.
        checkNotNull(target)
        deleteNote(context, target.id)
        notes.value = getNotes(context)
        deleteTarget.value = null
        Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
    }
}
