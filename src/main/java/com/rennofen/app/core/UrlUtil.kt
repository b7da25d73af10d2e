/*
 * Pulls the first http or https URL out of shared text and splits URLs into host, path and query
 * parts with plain string cuts at '://', '/', '?' and '#'. extractUrl unescapes a few HTML
 * entities, matches, trims trailing punctuation, then calls normalizeShareUrl, which depends on
 * host. queryValue builds on queryParams, which builds on queryString. The object holds no mutable
 * state.
 */
package com.rennofen.app.core

import java.net.URLDecoder

/**
 * 无依赖的URL辅助工具：提取 URL、取 host/path、解析 query 参数。
 *
 * query 解析基于原始查询串手动切分。
 */
object UrlUtil {

    // 提取 URL 的正则与需要从 URL 尾部清洗掉的字符集。
    private const val URL_TRAILING_CHARS = "。，,；;、）)]】》>\"'"
    /**
     * Stops only at whitespace, quotes and angle brackets, so trailing punctuation such as '）' or
     * '。' stays in the match and is trimmed afterwards.
     */
    private val URL_REG = Regex("""https?://[^\s'"<>]+""")

    /**
     * 从任意文本中提取首个 URL，并对分享短链做 http->https 规范化。
     * 处理步骤：HTML 实体反转义（&amp;→& 等）+ 正则匹配 + 尾部清洗 + normalizeShareUrl。
     */
    fun extractUrl(text: String): String? {
        // Unescaping before matching turns '&amp;' in query strings into a real '&', and makes an
        // escaped quote or bracket end the match.
        val normalized = text
            .replace("&amp;", "&")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
        val found = URL_REG.find(normalized)?.value ?: return null
        val trimmed = found.trimEnd { it in URL_TRAILING_CHARS }
        return normalizeShareUrl(trimmed)
    }

    /** 已知平台的 http 链接统一改为 https，其余原样返回。 */
    fun normalizeShareUrl(url: String): String {
        if (!url.startsWith("http://", ignoreCase = true)) return url
        // host keeps the port, so 'b23.tv:80' matches no entry and stays http.
        val host = host(url).lowercase()
        val httpsHosts = listOf(
            "xhslink.com",
            "v.douyin.com",
            "v.kuaishou.com",
            "b23.tv",
            "v.ixigua.com",
            "share.xiaochuankeji.cn",
            "h5.pipix.com",
            "h5.pipigx.com",
            "kg.qq.com",
            "meipai.com",
            "xinpianchang.com",
            "www.acfun.cn",
            "www.bilibili.com",
            "m.bilibili.com",
            "weibo.com",
            "weibo.cn",
            "x.com",
            "twitter.com",
            "mobile.twitter.com",
            "t.co",
        )
        if (httpsHosts.any { host == it || host.endsWith(".$it") }) {
            return "https://" + url.substring("http://".length)
        }
        return url
    }

    /** 从 URL 取 host（含端口，不含路径/参数/hash）。 */
    fun host(url: String): String {
        // Without '://' the whole string is kept, so 'a.com/p' yields 'a.com'.
        val afterScheme = url.substringAfter("://")
        return afterScheme
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
    }

    /** 从 URL 取 path（含前导 '/'，不含查询串/hash）。 */
    fun path(url: String): String {
        val afterHost = url.substringAfter("://").substringAfter('/', "")
        if (afterHost.isEmpty()) return "/"
        return "/" + afterHost.substringBefore('?').substringBefore('#')
    }

    /** 取原始查询串（不含 '?' 与 '#'）。 */
    fun queryString(url: String): String =
        url.substringAfter('?', "").substringBefore('#')

    /**
     * 解析出全部 query 参数（重复的键取首个出现的值）。
     */
    fun queryParams(url: String): Map<String, String> {
        val qs = queryString(url)
        if (qs.isEmpty()) return emptyMap()
        val out = linkedMapOf<String, String>()
        qs.split('&').forEach { pair ->
            if (pair.isEmpty()) return@forEach
            // Only the first '=' splits: 'a=b=c' gives key 'a' and value 'b=c'.
            val idx = pair.indexOf('=')
            val key = if (idx >= 0) pair.substring(0, idx) else pair
            val value = if (idx >= 0) pair.substring(idx + 1) else ""
            // First occurrence wins, so 'k=1&k=2' keeps '1'; keys are not decoded.
            if (!out.containsKey(key)) {
                out[key] = try {
                    // Turns '+' into a space and '%20' into a space; a malformed escape like '%zz'
                    // throws, and the raw value is kept.
                    URLDecoder.decode(value, "UTF-8")
                } catch (e: Exception) {
                    value
                }
            }
        }
        return out
    }

    /**
     * 取指定 query 参数值：参数缺失或值为空均抛 ParseException。
     */
    fun queryValue(url: String, key: String): String {
        // Both 'k=' and a bare 'k' give an empty value and throw.
        val v = queryParams(url)[key]
            ?: throw ParseException("url中不存在query参数: $key")
        if (v.isEmpty()) {
            throw ParseException("url中query参数值长度为0: $key")
        }
        return v
    }
}
