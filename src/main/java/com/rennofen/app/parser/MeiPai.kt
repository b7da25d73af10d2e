/*
 * Scrapes the page with Jsoup and rebuilds the video address from the data-video attribute. getHex
 * reverses the first four characters; getDec reads them as hex and splits the decimal digits into
 * the leading ones and the last two. subStr then cuts a span near the front, and getPos turns the
 * last two digits into a span measured from the end. The remainder is Base64-decoded with
 * Android's Base64 and prefixed with "https:".
 */
package com.rennofen.app.parser

import android.util.Base64
import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.jsoup.Jsoup

/** 美拍解析器 */
class MeiPai : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        val headers = mapOf("User-Agent" to UserAgents.randomWindows())
        val html = Http.getText(shareUrl, headers)
        val doc = Jsoup.parse(html)
        val videoBs64 = doc.select("#shareMediaBtn").attr("data-video")
        val videoUrl = parseVideoBs64(videoBs64)
        val uUrl = doc.select(".detail-name a").attr("href")
        val coverUrl = doc.select("#detailVideo img").attr("src")
        val content = doc.select(".detail-cover-title").first()?.text()?.trim() ?: ""
        // The uid is the last path segment of the author link, or "" when there is no link.
        val uid = uUrl.substringAfterLast('/')
        val author = VideoAuthor(
            uid = uid,
            name = doc.select(".detail-avatar").attr("alt"),
            avatar = "https:" + doc.select(".detail-avatar").attr("src")
        )
        return VideoInfo(videoUrl = videoUrl, coverUrl = coverUrl, title = content, author = author)
    }

    override fun parseVideoId(videoId: String): VideoInfo =
        parseShareUrl("https://www.meipai.com/video/$videoId")

    /** Strips the padding from the obfuscated base64 video address and decodes it. */
    fun parseVideoBs64(videoBs64: String): String {
        // An empty or non-hex prefix throws NumberFormatException in getDec.
        val (hex, str) = getHex(videoBs64)
        val (pre, tail) = getDec(hex)
        val dVal = subStr(str, pre)
        val pVal = getPos(dVal, tail)
        val cleaned = subStr(dVal, pVal)
        return "https:" + String(Base64.decode(cleaned, Base64.DEFAULT))
    }

    fun getHex(s: String): Pair<String, String> {
        val hex = s.take(4).reversed()
        val rest = s.drop(4)
        return hex to rest
    }

    fun getDec(hex: String): Pair<IntArray, IntArray> {
        // For example, "04d2" reads as 1234, giving pre [1,2] and tail [3,4]. A value under four
        // decimal digits leaves pre with fewer than two entries, and subStr then fails.
        val num = hex.toLong(16)
        val str = num.toString()
        val pre = ArrayList<Int>()
        val tail = ArrayList<Int>()
        for ((i, ch) in str.withIndex()) {
            val digit = ch - '0'
            if (i < str.length - 2) pre.add(digit) else tail.add(digit)
        }
        return pre.toIntArray() to tail.toIntArray()
    }

    fun subStr(s: String, b: IntArray): String {
        val idx1 = b[0]
        val idx2 = b[0] + b[1]
        val head = s.substring(0, idx1)
        val removed = s.substring(idx1, idx2)
        // Besides the span at b[0], every later copy of that text is removed too. With b = [1,2],
        // s[0] is kept and s[1..3) is dropped.
        val restored = if (removed.isEmpty()) s.substring(idx2) else s.substring(idx2).replace(removed, "")
        return head + restored
    }

    /**
     * With tail [3,4] this gives [len-7, 4], so subStr drops four characters starting seven from
     * the end.
     */
    fun getPos(s: String, b: IntArray): IntArray =
        intArrayOf(s.length - b[0] - b[1], b[1])
}
