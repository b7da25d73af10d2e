/*
 * Fills the input with the chosen history record's detail, replacing any typed text, then confirms
 * with a short toast.
 */
package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class ParsePageHistoryClick(
    private val record: LocalRecord,
    private val context: Context,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        text.value = record.detail
        Toast.makeText(context, "已填入历史链接", Toast.LENGTH_SHORT).show()
    }
}
