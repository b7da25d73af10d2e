/*
 * Calls onOpenTool with the notes id and its display title.
 */
package com.rennofen.app

internal class OpenNotesToolAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("notes", "小林便签")
    }
}
