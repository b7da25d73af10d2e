/*
 * Calls onOpenTool with the countdown id and its display title.
 */
package com.rennofen.app

internal class HomeOpenCountdownAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("countdown", "智能倒数日")
    }
}
