package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class NotesPageDeleteAction(
    context: Context,
    private val deleteTarget: MutableState<Note?>,
    private val notes: MutableState<List<Note>>
) : () -> Unit {
    private val context = context

    override fun invoke() {
        val target = deleteTarget.value
        // Throws IllegalStateException when no note is selected, before anything is deleted.
        checkNotNull(target)
        deleteNote(context, target.id)
        notes.value = getNotes(context)
        deleteTarget.value = null
        // 0 equals Toast.LENGTH_SHORT.
        Toast.makeText(context, "已删除", 0).show()
    }
}
