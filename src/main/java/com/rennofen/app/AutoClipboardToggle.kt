/*
 * Keeps the clipboard autofill setting in step across its two copies: the on-screen state and the
 * stored preference, which ToolboxApp reads back at startup.
 */
package com.rennofen.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Passed directly as the settings switch's change callback.
 */
internal class AutoClipboardToggle(
    private val prefs: SharedPreferences,
    private val autoClipboardState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The in-memory state updates first, so the switch reflects the change before the
        // preference is persisted.
        autoClipboardState.value = enabled
        // apply() writes to disk in the background, so a failed write is not reported here.
        prefs.edit().putBoolean("auto_clipboard", enabled).apply()
    }
}
