/*
 * Models a note and keeps all notes as one JSON list under NOTES_KEY. Each change loads the full
 * list, edits it in memory and writes it all back, and reads return it sorted with pinned notes
 * first.
 */
package com.rennofen.app

import android.content.Context
import org.json.JSONObject

internal const val NOTES_KEY = "xiaolin_notes"

data class Note(
    val id: String,
    val title: String,
    val content: String,
    val tag: String,
    val createTime: Long,
    val updateTime: Long,
    val pinned: Boolean,
)

/** Pinned notes first, then the latest updated. */
fun getNotes(context: Context): List<Note> = loadJsonList(context, NOTES_KEY) {
    Note(it.optString("id"), it.optString("title"), it.optString("content"), it.optString("tag"),
        it.optLong("createTime"), it.optLong("updateTime"), it.optBoolean("pinned"))
}.sortedWith(compareByDescending<Note> { it.pinned }.thenByDescending { it.updateTime })

/** Adds the note, or replaces the one with the same id. */
fun updateNote(context: Context, note: Note) = saveNotes(context, getNotes(context).filter { it.id != note.id } + note)

/**
 * Deleting an id that is not stored rewrites the list unchanged.
 */
fun deleteNote(context: Context, id: String) = saveNotes(context, getNotes(context).filter { it.id != id })

/**
 * The field names here must match the keys getNotes reads, or that field loads as empty or zero.
 */
private fun saveNotes(context: Context, notes: List<Note>) = saveJsonList(context, NOTES_KEY, notes) {
    JSONObject().put("id", it.id).put("title", it.title).put("content", it.content).put("tag", it.tag)
        .put("createTime", it.createTime).put("updateTime", it.updateTime).put("pinned", it.pinned)
}
