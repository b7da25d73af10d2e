/*
 * Text-change callback that writes each new search query into shared state.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

internal class NotesPageQueryChange(
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
    }
}
