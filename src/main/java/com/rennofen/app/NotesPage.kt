/*
 * Shows the notes list and the note editor. NotesPage loads the notes once into state and filters
 * them by a plain substring search over title and content on each recomposition. Edit, copy and
 * delete go through small click objects. A delete first stores its target note, and the
 * confirmation dialog carries it out. NoteEditPage seeds its fields from the note passed in, or
 * with blanks and the first tag for a new note, and leaves saving to NoteEditForm.
 */
package com.rennofen.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Route "notes": search, list, and each note's edit, copy and delete. */
@Composable
internal fun NotesPage(context: Context, onEdit: (Note?) -> Unit, onBack: () -> Unit) {
    // Read once when the page enters composition. It changes only through the delete action, and
    // returning from the editor re-enters the page and reloads it.
    val notes = remember { mutableStateOf(getNotes(context)) }
    val query = remember { mutableStateOf("") }
    val deleteTarget = remember { mutableStateOf<Note?>(null) }
    ToolPage("小林便签", onBack) {
        PageScrollColumn {
            OutlinedTextField(
                value = query.value,
                onValueChange = NotesPageQueryChange(query),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("搜索标题或内容") },
                singleLine = true,
                shape = RoundedCornerShape(14.dp)
            )
            // A null note tells the editor to create a new one.
            Button(
                onClick = { onEdit(null) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Brand)
            ) { Text("新建便签") }
            val q = query.value.trim()
            // The query is trimmed and contains is case-sensitive. An empty query shows every note
            // in stored order, pinned first.
            notes.value.filter { q.isEmpty() || it.title.contains(q) || it.content.contains(q) }.forEach { note ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // An untitled note shows only its content and tag.
                        if (note.title.isNotEmpty()) Text(note.title, fontWeight = FontWeight.Bold, color = Ink)
                        Text(note.content, color = Ink)
                        Text(note.tag, fontSize = 12.sp, color = Brand)
                        Row {
                            TextButton(onClick = NotesPageEditClick(onEdit, note)) { Text("编辑") }
                            TextButton(onClick = NotesPageCopyClick(context, note)) { Text("复制") }
                            TextButton(onClick = NotesPageDeleteClick(note, deleteTarget)) { Text("删除") }
                        }
                    }
                }
            }
        }
    }
    // A non-null deleteTarget opens the dialog. Both dismiss paths clear it, while confirm goes
    // through NotesPageDeleteAction, which also receives the notes state.
    if (deleteTarget.value != null) {
        AlertDialog(
            onDismissRequest = NotesPageClearDeleteTarget(deleteTarget),
            text = { Text("确定删除这条便签吗？") },
            confirmButton = { TextButton(onClick = NotesPageDeleteAction(context, deleteTarget, notes)) { Text("确定删除") } },
            dismissButton = { TextButton(onClick = NotesPageClearDeleteTarget(deleteTarget)) { Text("取消") } }
        )
    }
}

/**
 * The fixed tag choices; the first one is the default for a new note.
 */
private val noteTags = listOf("生活", "工作", "学习", "灵感", "其他")

/** Route "note_edit": the form for the note in edit, or for a new note when there is none. */
@Composable
internal fun NoteEditPage(context: Context, note: Note?, onBack: () -> Unit, onSaved: () -> Unit) {
    // Remembered once, so the fields keep the values of the note the page opened with.
    val title = remember { mutableStateOf(note?.title.orEmpty()) }
    val content = remember { mutableStateOf(note?.content.orEmpty()) }
    val tag = remember { mutableStateOf(note?.tag ?: noteTags.first()) }
    ToolPage(if (note == null) "新建便签" else "编辑便签", onBack) {
        PageScrollColumn {
            NoteEditForm(title, content, noteTags, tag, context, note, onSaved)
        }
    }
}
