package com.rennofen.app

internal class OpenTodoToolAction(
    private val onOpenTool: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // No state is read, so every invoke is identical.
        onOpenTool("todo", "家庭待办")
    }
}
