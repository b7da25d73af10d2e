/*
 * Shows the main screen on the tools tab, which lists every tool, from the bottom navigation bar.
 */
package com.rennofen.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class GoToToolsTabAction(
    private val routeState: MutableState<String>,
    private val tabState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        routeState.value = "main"
        // The tab index is written without a range check, so 1 must be a valid tab.
        tabState.intValue = 1
    }
}
