package com.rennofen.app

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import com.rennofen.app.core.UrlUtil

fun copyToClipboard(context: Context, label: String, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

fun copy(context: Context, text: String) {
    copyToClipboard(context, context.getString(R.string.app_name), text)
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

/** The clipboard's first item as text, "" when there is none. */
fun clipboardText(context: Context): String {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    return clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
}

fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun shareApp(context: Context) {
    val name = context.getString(R.string.app_name)
    shareText(context, "推荐你试试「$name」：视频链接解析、便签、计算器、二维码等常用小工具都在一个应用里。")
}

/** Hands the URL to Android's DownloadManager, saved into Downloads as name.extension. */
fun download(context: Context, url: String, name: String, mimeType: String, extension: String) {
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle(name)
        .setMimeType(mimeType)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$name.$extension")
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    Toast.makeText(context, "已开始下载：$name.$extension", Toast.LENGTH_SHORT).show()
}

/** The extension of the URL's path, e.g. "png" for ".../a.png?x=1", else default. */
fun guessExtension(url: String, default: String): String =
    UrlUtil.path(url).substringAfterLast('/').substringAfterLast('.', "").lowercase().ifEmpty { default }
