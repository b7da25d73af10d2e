/*
 * Pins the shared helpers the parsers rely on: pulling a link out of shared text, upgrading known
 * hosts to https, reading query parameters, parsing JS-style objects and choosing a source for a
 * link. Each test feeds literal inputs and asserts exact outputs or exception messages.
 */
package com.rennofen.app

import com.rennofen.app.core.JsLikeJson
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.ParserRegistry
import com.rennofen.app.core.UrlUtil
import com.rennofen.app.model.VideoSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    @Test
    fun extractUrlUnescapesHtmlAndStripsTrailingPunctuation() {
        // The &amp; becomes &, the trailing full-width bracket and period are dropped, and the
        // http link to this host comes back as https.
        assertEquals(
            "https://v.douyin.com/abc/?a=1&b=2",
            UrlUtil.extractUrl("看看 http://v.douyin.com/abc/?a=1&amp;b=2】。 复制打开")
        )
        assertEquals("https://example.com/x", UrlUtil.extractUrl("链接：https://example.com/x&quot;后面"))
        assertNull(UrlUtil.extractUrl("没有链接"))
    }

    @Test
    fun normalizeShareUrlUpgradesOnlyKnownHosts() {
        assertEquals("https://m.weibo.cn/1/2", UrlUtil.normalizeShareUrl("http://m.weibo.cn/1/2"))
        assertEquals("http://notx.com/a", UrlUtil.normalizeShareUrl("http://notx.com/a"))
    }

    @Test
    fun queryValueRejectsMissingAndEmptyParameters() {
        // A plus sign in the value decodes to a space. A missing parameter and an empty one raise
        // different messages.
        assertEquals("a b", UrlUtil.queryValue("https://h/p?vid=a+b&x=1", "vid"))
        assertEquals("url中不存在query参数: vid",
            assertThrows(ParseException::class.java) { UrlUtil.queryValue("https://h/p?x=1", "vid") }.message)
        assertEquals("url中query参数值长度为0: vid",
            assertThrows(ParseException::class.java) { UrlUtil.queryValue("https://h/p?vid=", "vid") }.message)
    }

    @Test
    fun jsLikeJsonReadsBareUndefined() {
        val obj = JsLikeJson.parse("""{"a":undefined,"b":[undefined,1],"undefinedX":2}""")
        assertEquals("undefined", obj.getString("a"))
        assertEquals("undefined", obj.getJSONArray("b").getString(0))
        // Only bare undefined tokens become the string undefined; a quoted key that starts with
        // the word is left alone.
        assertEquals(2, obj.getInt("undefinedX"))
    }

    @Test
    fun matchSourceTriesWeiboCnBeforeWeiboCom() {
        // The oasis subdomain of weibo.cn must map to LvZhou, not WeiBo.
        assertEquals(VideoSource.LvZhou, ParserRegistry.matchSource("https://m.oasis.weibo.cn/v1/h5/share?sid=1"))
        assertEquals(VideoSource.WeiBo, ParserRegistry.matchSource("https://weibo.com/123/Abc"))
        assertNull(ParserRegistry.matchSource("https://example.com/v/1"))
    }
}
