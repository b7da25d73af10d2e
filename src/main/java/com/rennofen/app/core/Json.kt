/*
 * Null-safe extension helpers over org.json, so chained lookups on a missing or wrong-typed key
 * give null, an empty string, zero or a given default instead of throwing.
 */
package com.rennofen.app.core

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject?.obj(key: String): JSONObject? = this?.optJSONObject(key)

fun JSONObject?.arr(key: String): JSONArray? = this?.optJSONArray(key)

fun JSONObject?.str(key: String): String = this?.optString(key, "") ?: ""

fun JSONObject?.int_(key: String, def: Int = 0): Int = this?.optInt(key, def) ?: def

fun JSONObject?.long_(key: String, def: Long = 0L): Long = this?.optLong(key, def) ?: def

fun JSONObject?.dig(vararg keys: String): JSONObject? {
    var cur = this
    for (k in keys) {
        // Stops at the first missing or non-object key, so dig("a","b") on {"a":{"c":1}} returns
        // null.
        cur = cur?.optJSONObject(k) ?: return null
    }
    return cur
}

/**
 * An index outside 0 until length() returns null instead of being looked up.
 */
fun JSONArray?.objAt(index: Int): JSONObject? =
    if (this != null && index in 0 until length()) optJSONObject(index) else null

fun JSONArray?.strAt(index: Int): String =
    if (this != null && index in 0 until length()) optString(index, "") else ""

fun JSONArray?.size(): Int = this?.length() ?: 0

fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    val out = ArrayList<String>(length())
    for (i in 0 until length()) out.add(optString(i, ""))
    return out
}
