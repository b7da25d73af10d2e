/*
 * Calls onOpenTool with the about id and its display title.
 */
package com.rennofen.app

internal class OpenAboutToolAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("about", "关于小林工具箱")
    }
}
