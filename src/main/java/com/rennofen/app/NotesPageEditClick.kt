/*
 * Click handler that passes its captured note to the onEdit callback.
 */
package com.rennofen.app

internal class NotesPageEditClick(
    private val onEdit: (Note) -> Unit,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        onEdit(note)
    }
}
