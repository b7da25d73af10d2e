/*
 * Shows the link parser page: a text field for the shared link, paste and clear buttons, a parse
 * button, the parsed work and a tappable history. The parse click object gets the coroutine scope
 * and all result states, so loading, error, result and history are updated from there; the page
 * only renders them. VideoResult lists each non-empty link, with copy and download buttons for the
 * video and for every image.
 */
package com.rennofen.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennofen.app.model.VideoInfo

/** Route "parse": the share link in, the parsed work and its media out, and the parse history. */
@Composable
internal fun ParsePage(context: Context, initialText: String, autoClipboard: Boolean, onBack: () -> Unit) {
    // Text handed in by openTool wins. Only when that text is empty and the setting is on is the
    // clipboard read, once, when the page first composes.
    val text = remember { mutableStateOf(initialText.ifEmpty { if (autoClipboard) clipboardText(context) else "" }) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf<VideoInfo?>(null) }
    // The parse history has its own key, which clearLocalCache also includes when it clears
    // everything.
    val history = remember { mutableStateOf(loadRecords(context, "demo_parse_history")) }
    val scope = rememberCoroutineScope()
    // Remembered so that the same content object, which reads loading, is reused across
    // recompositions.
    val buttonContent = remember { ParsePageButtonContent(loading) }
    ToolPage("视频解析", onBack) {
        PageScrollColumn {
            OutlinedTextField(
                value = text.value,
                onValueChange = ParsePageTextChange(text),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("粘贴分享链接或口令") },
                shape = RoundedCornerShape(14.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = ParsePagePasteClick(context, text)) { Text("粘贴") }
                OutlinedButton(onClick = ParsePageClearClick(text)) { Text("清空") }
            }
            // Disabled while loading is true, so a second parse cannot start while one is running.
            Button(
                onClick = ParsePageParseClick(context, scope, text, loading, error, result, history),
                enabled = !loading.value,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Brand),
                contentPadding = PaddingValues(vertical = 14.dp)
            ) { buttonContent(this) }
            error.value?.let { Text(it, color = Color(0xFFDC2626)) }
            result.value?.let { VideoResult(context, it) }
            if (history.value.isNotEmpty()) Text("解析历史", fontWeight = FontWeight.Bold, color = Ink)
            // Each history row is clickable; its click object receives the record and the text
            // state.
            history.value.forEach { record ->
                Column(modifier = Modifier.fillMaxWidth().clickable(onClick = ParsePageHistoryClick(record, context, text))) {
                    /**
                     * Shows type, a full-width bar, then title, with the detail on the line below.
                     */
                    Text("${record.type}｜${record.title}", color = Ink)
                    Text(record.detail, fontSize = 12.sp, color = Muted)
                }
            }
        }
    }
}

/**
 * Lays out one parsed work. Each link line disappears when its URL is empty, and the video buttons
 * appear only when there is a video URL.
 */
@Composable
private fun VideoResult(context: Context, info: VideoInfo) {
    Card {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(info.title, fontWeight = FontWeight.Bold, color = Ink)
            Text("作者：${info.author.name}", color = Ink)
            LinkLine("头像", info.author.avatar)
            LinkLine("封面", info.coverUrl)
            if (info.videoUrl.isNotEmpty()) {
                LinkLine("视频", info.videoUrl)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { copy(context, info.videoUrl) }) { Text("复制视频链接") }
                    // A blank title falls back to a fixed file name; the MIME type and extension
                    // are always mp4.
                    OutlinedButton(onClick = {
                        download(context, info.videoUrl, info.title.ifBlank { "小林工具箱视频" }, "video/mp4", "mp4")
                    }) { Text("下载视频") }
                }
            }
            LinkLine("音乐", info.musicUrl)
            // Image numbers start at 1, both in the label and in the download actions, so the
            // first image is 图片1.
            info.images.forEachIndexed { index, img ->
                LinkLine("图片${index + 1}", img.url)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = CopyImageUrlAction(context, img)) { Text("复制") }
                    OutlinedButton(onClick = DownloadImageAction(context, img, info.title, index + 1)) { Text("下载") }
                    // The live photo button appears only for images that carry a live photo URL.
                    if (img.livePhotoUrl.isNotEmpty()) {
                        OutlinedButton(onClick = DownloadLivePhotoAction(context, img, info.title, index + 1)) { Text("实况") }
                    }
                }
            }
        }
    }
}

/**
 * Prints the label and URL as one small line, or nothing for an empty URL.
 */
@Composable
private fun LinkLine(label: String, url: String) {
    if (url.isNotEmpty()) Text("$label：$url", fontSize = 12.sp, color = Muted)
}
