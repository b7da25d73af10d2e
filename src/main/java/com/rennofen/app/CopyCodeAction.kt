/*
 * Passes a fixed code string to copy with the given context.
 */
package com.rennofen.app

import android.content.Context

internal class CopyCodeAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        copy(context, "demo-00-0000")
    }
}
