/*
 * Renders a QR tool page where the user picks one of three modes, enters either a Wi-Fi name and
 * password or free content, and generates a QR code from it. Pressing the main button builds the
 * text to encode, generates a bitmap and puts it in qrBitmap for preview. It then saves the bitmap
 * through saveBitmapToGallery and copies the text plus the returned path to the clipboard. Last,
 * it writes a history record and reloads history. All fields are remembered Compose state, so
 * edits recompose both the form and the preview card, which offers re-saving and sharing once a
 * bitmap exists.
 */
package com.rennofen.app

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun QrToolPage(context: Context) {
    // Mode labels double as the values compared against mode below, so the literal checks for
    // "WiFi" and "网页" must match these entries exactly.
    val modes = listOf("WiFi", "网页", "文本")
    var mode by remember { mutableStateOf("WiFi") }
    var content by remember { mutableStateOf("") }
    var ssid by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null until the first successful generation; the preview card stays empty while it is null.
    var qrBitmap: Bitmap? by remember { mutableStateOf(null) }
    // History is loaded once when the page first composes and is refreshed only after each
    // generate press.
    var history by remember { mutableStateOf(loadQrHistory(context)) }

    PageScrollColumn {
        Card {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each mode gets an equal-width pill button; the selected one is tinted with
                    // Brand and the others use Muted on a transparent background.
                    modes.forEach { item ->
                        OutlinedButton(
                            onClick = { mode = item },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(999.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = if (mode == item) Brand.copy(alpha = 0.1f) else Color.Transparent,
                                contentColor = if (mode == item) Brand else Muted
                            )
                        ) {
                            Text(item, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                        }
                    }
                }

                // Switching modes keeps the values of the hidden fields, so returning to a mode
                // shows what was typed before.
                if (mode == "WiFi") {
                    OutlinedTextField(
                        value = ssid,
                        onValueChange = { ssid = it },
                        placeholder = { Text("Wi-Fi 名称") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        placeholder = { Text("Wi-Fi 密码") },
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    OutlinedTextField(
                        value = content,
                        onValueChange = { content = it },
                        placeholder = { Text(if (mode == "网页") "网页 URL" else "文本内容") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                    )
                }

                Button(
                    onClick = generateSaveAndCopy@{
                        // Wi-Fi text substitutes a placeholder name when ssid is blank but keeps
                        // the password as typed, so ssid "" and password "abc" yields "WiFi：未命名
                        // 密码：abc". Other modes trim content and use a placeholder when it is
                        // blank, so they are never rejected below.
                        val text = if (mode == "WiFi") {
                            "WiFi：${ssid.ifBlank { "未命名" }} 密码：$password"
                        } else {
                            content.trim().ifBlank { "未填写内容" }
                        }

                        // Only Wi-Fi mode with both ssid and password blank stops here; nothing is
                        // generated, saved or recorded in that case.
                        if (password.isBlank() && mode == "WiFi" && ssid.isBlank()) {
                            Toast.makeText(context, "请先输入内容", Toast.LENGTH_SHORT).show()
                            return@generateSaveAndCopy
                        }

                        // Any exception from generating, saving or copying is captured. The steps
                        // run in order, so a failure while saving leaves the new preview visible
                        // but skips the clipboard copy. On success the result holds the path value
                        // returned by saveBitmapToGallery.
                        val result = runCatching {
                            val bitmap = generateQrBitmap(text)
                            qrBitmap = bitmap
                            val path = saveBitmapToGallery(context, bitmap, "小周工具箱二维码")
                            copyToClipboard(context, "青禾二维码", buildString {
                                append(text)
                                append("\n文件路径：")
                                append(path)
                            })
                            path
                        }
                        // The record is written whether or not the block succeeded, with an empty
                        // pathText on failure.
                        saveQrHistory(
                            context,
                            QrHistoryRecord(
                                mode = mode,
                                text = mode,
                                qrText = text,
                                ssid = ssid,
                                wifiPassword = "",
                                content = content.trim(),
                                pathText = result.getOrDefault("")
                            )
                        )
                        history = loadQrHistory(context)
                        // Shows the success text on success; otherwise it shows the exception's
                        // localized message, or a generic failure text when that message is null.
                        Toast.makeText(
                            context,
                            if (result.isSuccess) "二维码已生成、保存并复制" else (result.exceptionOrNull()?.localizedMessage ?: "生成失败"),
                            Toast.LENGTH_SHORT
                        ).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Blue),
                    contentPadding = PaddingValues(vertical = 15.dp)
                ) {
                    Text("生成并保存二维码")
                }
            }
        }

        Card {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The preview shows the last generated bitmap, which does not follow later edits
                // to the fields until the main button is pressed again.
                qrBitmap?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "二维码",
                        modifier = Modifier.size(204.dp)
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Saves the same bitmap again; the returned value is ignored, so no path
                        // is copied or recorded.
                        OutlinedButton(
                            onClick = { saveBitmapToGallery(context, bitmap, "小周工具箱二维码") },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(14.dp)
                        ) {
                            Text("保存")
                        }
                        // Shares text rebuilt from the current fields rather than the encoded
                        // text. It skips the blank placeholders and trimming, and it can differ
                        // from the QR content if the fields changed after generation.
                        OutlinedButton(
                            onClick = {
                                shareText(
                                    context,
                                    if (mode == "WiFi") "WiFi：$ssid 密码：$password" else content
                                )
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(14.dp)
                        ) {
                            Text("分享")
                        }
                    }
                }
            }
        }
    }
}
