/*
 * Calls onOpenTool with the shopping id and its display title.
 */
package com.rennofen.app

internal class OpenShoppingToolAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("shopping", "购物清单")
    }
}
