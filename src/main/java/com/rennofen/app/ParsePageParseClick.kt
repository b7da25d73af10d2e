/*
 * Runs a share-link parse on click. Blank input is rejected; otherwise loading is set, old output
 * cleared and parsing done in a coroutine. On success a history record is saved and history
 * reloaded; on failure an error is set; loading always ends false.
 */
package com.rennofen.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.rennofen.app.core.ParserRegistry
import com.rennofen.app.model.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ParsePageParseClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val text: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val result: MutableState<VideoInfo?>,
    private val history: MutableState<List<LocalRecord>>
) : () -> Unit {
    override fun invoke() {
        // A blank input, including whitespace only, shows a toast and starts no coroutine.
        if (text.value.isBlank()) {
            Toast.makeText(context, "请先粘贴作品链接", Toast.LENGTH_SHORT).show()
            return
        }
        // Clearing error and result before launch keeps stale output hidden while the new parse
        // runs.
        loading.value = true
        error.value = null
        result.value = null
        scope.launch {
            try {
                val parsed = ParserRegistry.parseShareUrl(text.value)
                result.value = parsed
                saveRecord(
                    context,
                    "demo_parse_history",
                    LocalRecord(
                        id = System.currentTimeMillis().toString(),
                        title = parsed.title.ifBlank { "解析记录" },
                        detail = text.value.trim(),
                        type = if (parsed.images.isNotEmpty() && parsed.videoUrl.isBlank()) "图集" else "视频",
                        value = parsed.videoUrl.ifBlank { parsed.images.firstOrNull()?.url.orEmpty() },
                        createdAt = System.currentTimeMillis()
                    )
                )
                // History is reloaded from storage under the same key, not appended in memory.
                history.value = loadRecords(context, "demo_parse_history")
            } catch (e: Exception) {
                error.value = e.message ?: "解析失败，请检查链接后重试"
            } finally {
                loading.value = false
            }
        }
    }
}
