/*
 * Calls shareApp with the context given at construction.
 */
package com.rennofen.app

import android.content.Context

internal class ShareAppAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        shareApp(context)
    }
}
