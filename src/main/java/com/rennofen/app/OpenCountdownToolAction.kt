/*
 * Calls onOpenTool with the countdown id and its display title.
 */
package com.rennofen.app

internal class OpenCountdownToolAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("countdown", "倒数日")
    }
}
