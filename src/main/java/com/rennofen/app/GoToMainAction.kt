/*
 * The back action for tool pages: it switches the root route back to the main screen.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableState

/**
 * Only the route changes; tab index and any editing note keep their values.
 */
internal class GoToMainAction(private val routeState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        routeState.value = "main"
    }
}
