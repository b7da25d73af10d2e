/*
 * Adapts openTool to the (route, name) callback that the home, tools and settings tabs receive,
 * and carries the three root states that it resets.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class OpenToolAction(
    private val parseInitialTextState: MutableState<String>,
    private val routeState: MutableState<String>,
    private val editingNoteState: MutableState<Note?>
) : (String, String) -> Unit {
    /**
     * The states are passed positionally, so their order must match openTool's parameters: initial
     * text, route, note.
     */
    override fun invoke(nextRoute: String, name: String) {
        openTool(parseInitialTextState, routeState, editingNoteState, nextRoute, name)
    }
}
