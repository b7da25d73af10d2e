package com.rennofen.app.core

import org.json.JSONObject

/** JS 风格 JSON 兼容解析 */
object JsLikeJson {

    /**
     * Matches undefined only after ':', ',' or '['; \b leaves names like undefinedX alone.
     */
    private val UNDEFINED = Regex("([:,\\[]\\s*)undefined\\b")

    /** 将 JS 字面量 undefined 替换为字符串 "undefined" 再解析 */
    fun parse(text: String): JSONObject {
        val fixed = UNDEFINED.replace(text) { m -> m.groupValues[1] + "\"undefined\"" }
        return JSONObject(fixed)
    }
}
