package com.rennofen.app

import androidx.compose.runtime.MutableState

/**
 * The only setter in these files with a null key; ClearLocalCacheAction passes it through
 * unchanged.
 */
internal class SetAllLocalToolsTargetAction(
    private val clearTarget: MutableState<Pair<String?, String>?>
) : () -> Unit {
    override fun invoke() {
        // A null key means every local tool
        clearTarget.value = null to "全部本地工具"
    }
}
