/*
 * Persists each tool's data as a JSON array string in one private SharedPreferences file, with one
 * key per list. loadJsonList and saveJsonList convert the array through a caller-supplied mapper.
 * The record and QR history helpers build on them: they read the whole list, put the new entry
 * first and write it all back. clearLocalCache removes keys in a single editor batch.
 */
package com.rennofen.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Every local tool keeps its list as a JSON array under its own key in these preferences. */
internal fun appPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("xiaolin_toolbox", Context.MODE_PRIVATE)

internal fun <T> loadJsonList(context: Context, key: String, read: (JSONObject) -> T): List<T> {
    // A missing key reads as an empty array, so a tool with no saved data gets an empty list.
    val array = JSONArray(appPrefs(context).getString(key, null) ?: "[]")
    return (0 until array.length()).map { read(array.getJSONObject(it)) }
}

internal fun <T> saveJsonList(context: Context, key: String, items: List<T>, write: (T) -> JSONObject) {
    val array = JSONArray()
    items.forEach { array.put(write(it)) }
    // The whole list is rewritten on every save. apply() updates the in-memory preferences at once
    // and writes to disk in the background, so a load right after sees the new list.
    appPrefs(context).edit().putString(key, array.toString()).apply()
}

/** One saved entry of a simple history: the parse history and the calculator history. */
data class LocalRecord(
    val id: String,
    val title: String,
    val detail: String,
    val type: String,
    val value: String,
    val createdAt: Long,
)

/** Keeps the record at the head of the list under key, so lists read newest first. */
fun saveRecord(context: Context, key: String, record: LocalRecord) {
    saveJsonList(context, key, listOf(record) + loadRecords(context, key)) {
        JSONObject().put("id", it.id).put("title", it.title).put("detail", it.detail)
            .put("type", it.type).put("value", it.value).put("createdAt", it.createdAt)
    }
}

/**
 * Absent fields become empty strings or 0 through optString and optLong, so partial entries still
 * load.
 */
fun loadRecords(context: Context, key: String): List<LocalRecord> = loadJsonList(context, key) {
    LocalRecord(it.optString("id"), it.optString("title"), it.optString("detail"),
        it.optString("type"), it.optString("value"), it.optLong("createdAt"))
}

/** One generated QR code as the QR page recorded it. */
data class QrHistoryRecord(
    val mode: String,
    val text: String,
    val qrText: String,
    val ssid: String,
    val wifiPassword: String,
    val content: String,
    val pathText: String,
)

private const val QR_HISTORY_KEY = "xiaolin_qr_history"

fun saveQrHistory(context: Context, record: QrHistoryRecord) {
    saveJsonList(context, QR_HISTORY_KEY, listOf(record) + loadQrHistory(context)) {
        JSONObject().put("mode", it.mode).put("text", it.text).put("qrText", it.qrText).put("ssid", it.ssid)
            .put("wifiPassword", it.wifiPassword).put("content", it.content).put("pathText", it.pathText)
    }
}

fun loadQrHistory(context: Context): List<QrHistoryRecord> = loadJsonList(context, QR_HISTORY_KEY) {
    QrHistoryRecord(it.optString("mode"), it.optString("text"), it.optString("qrText"), it.optString("ssid"),
        it.optString("wifiPassword"), it.optString("content"), it.optString("pathText"))
}

/** Empties the store under key; a null key empties every local tool's store. */
fun clearLocalCache(context: Context, key: String?) {
    // With a null key, the list covers the notes, the calculator, the parse history, the QR
    // history and every list tool's storage key from listTools.
    val keys = key?.let { listOf(it) }
        ?: (listOf(NOTES_KEY, CALCULATOR_KEY, "demo_parse_history", QR_HISTORY_KEY) +
            listTools.values.map { it().storageKey })
    val editor = appPrefs(context).edit()
    keys.forEach { editor.remove(it) }
    editor.apply()
}
