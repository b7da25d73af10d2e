/*
 * Calls onOpenTool with the calculator id and its display title.
 */
package com.rennofen.app

internal class HomeOpenCalculatorAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onOpenTool("calculator", "高级计算器")
    }
}
