/*
 * Renders an editing form for one note's title, body and a single tag picked from the given list.
 * Each keystroke and chip click writes straight into the caller's MutableState holders, so the
 * caller owns the draft and can prefill or reset it. Saving reads that state, builds a Note and
 * passes it to updateNote, then shows a toast and calls onSaved. A null note means a new note,
 * which gets fresh identity fields; otherwise the existing one's are reused.
 */
package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ColumnScope receiver means this must be called from inside a Column; the inner Column adds
 * its own padding and 14dp spacing.
 */
@Composable
internal fun ColumnScope.NoteEditForm(
    title: MutableState<String>,
    content: MutableState<String>,
    tags: List<String>,
    tag: MutableState<String>,
    context: Context,
    note: Note?,
    onSaved: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The title is kept exactly as typed here and trimmed only at save time, so spaces stay
        // visible while editing.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("标题（可选）") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp)
        )
        // The body has no singleLine, so it wraps and grows inside the fixed 220dp height.
        OutlinedTextField(
            value = content.value,
            onValueChange = { content.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            placeholder = { Text("写下你想记录的内容...") },
            shape = RoundedCornerShape(14.dp)
        )
        Text("标签", fontWeight = FontWeight.Bold, color = Ink)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // A chip is marked selected by plain string equality, so if tag.value is not in tags
            // no chip is highlighted, and duplicate names would all be highlighted.
            tags.forEach { t ->
                val selected = t == tag.value
                // Clicking the already selected chip just sets the same value again; there is no
                // way to clear the tag from here.
                OutlinedButton(
                    onClick = { tag.value = t },
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (selected) Brand.copy(alpha = 0.1f) else Color.Transparent,
                        contentColor = if (selected) Brand else Muted
                    ),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) { Text(t) }
            }
        }
        // One nowTime is read per click, so a new note gets the same value for id, createTime and
        // updateTime, e.g. 5000 gives id "5000"; title and content are trimmed but the tag is
        // stored as is.
        Button(
            onClick = {
                if (content.value.isBlank() && title.value.isBlank()) {
                    Toast.makeText(context, "先写点内容再保存", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                val nowTime = System.currentTimeMillis()
                // An existing note keeps its id, creation time and pin state
                updateNote(
                    context,
                    Note(
                        id = note?.id ?: nowTime.toString(),
                        title = title.value.trim(),
                        content = content.value.trim(),
                        tag = tag.value,
                        createTime = note?.createTime ?: nowTime,
                        updateTime = nowTime,
                        pinned = note?.pinned ?: false
                    )
                )
                Toast.makeText(context, "已保存", Toast.LENGTH_SHORT).show()
                onSaved()
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Brand),
            contentPadding = PaddingValues(vertical = 15.dp)
        ) {
            Text("保存", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }
}
