/*
 * Click handler that copies the captured note's content through copy.
 */
package com.rennofen.app

import android.content.Context

internal class NotesPageCopyClick(
    private val context: Context,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        copy(context, note.content)
    }
}
