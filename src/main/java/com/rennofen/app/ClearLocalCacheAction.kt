/*
 * Runs a confirmed clear: it clears the cache for the target's key, resets the shared target state
 * to null, then shows a short toast with the target's label.
 */
package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class ClearLocalCacheAction(
    private val context: Context,
    private val target: Pair<String?, String>,
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        clearLocalCache(context, target.first)
        clearTarget.value = null
        Toast.makeText(context, "已清理${target.second}", Toast.LENGTH_SHORT).show()
    }
}
