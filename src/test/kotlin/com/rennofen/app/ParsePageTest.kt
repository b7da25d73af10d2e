/*
 * Runs the video-parse page against stubbed platform servers. It covers two links parsed and
 * shown, blank and unknown input, refilling from history, copying and downloading an image with
 * its live clip, and prefilling from the clipboard when the setting is on. @Before registers a
 * watch API reply, plus a short link that redirects to a note page. That page's state holds one
 * live-photo image and no type, so it reads as an image note. Results appear asynchronously, so
 * each one is awaited with waitFor before asserting.
 */
package com.rennofen.app

import android.app.DownloadManager
import android.content.Context
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParsePageTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val sixRoomLink = "https://v.6.cn/minivideo/321"

    @Before
    fun platforms() {
        PlatformServers.json("v.6.cn/coop/mobile/index.php", """{"flag":"001","content":{"playurl":"https://v/6.mp4","picurl":"https://c","title":"六间房","alias":"主播"}}""")
        PlatformServers.redirect("xhslink.com/a/xyz", "https://www.xiaohongshu.com/discovery/item/65ab")
        PlatformServers.json("www.xiaohongshu.com/discovery/item/65ab", """<script>window.__INITIAL_STATE__={"note":{"noteDetailMap":{"65ab":{"note":{"title":"红书",
"imageList":[{"urlDefault":"https://i/1.png","livePhoto":true,"stream":{"h264":[{"masterUrl":"https://i/1.mp4"}]}}]}}}}}</script>""")
    }

    private fun openParsePage() {
        compose.onNodeWithText("工具").performClick()
        compose.onNodeWithText("视频解析").performScrollTo().performClick()
    }

    private fun parse(text: String) {
        // Clearing first means each parse starts from an empty field. With empty text nothing is
        // typed, which covers the blank case.
        compose.onNodeWithText("清空").performClick()
        if (text.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("立即开始解析").performClick()
    }

    /**
     * Polls for up to ten seconds until any node contains the text, since a result shows only
     * after the parse completes.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun twoPlatformsAreParsedShownAndKeptInTheHistory() {
        openParsePage()
        parse("分享一个作品 $sixRoomLink 快来看")
        waitFor("作者：主播")
        compose.onNodeWithText("视频：https://v/6.mp4").assertExists()
        compose.onNodeWithText("封面：https://c").assertExists()
        parse("https://xhslink.com/a/xyz")
        waitFor("图片1：https://i/1.png")
        // History keeps the newest parse first under demo_parse_history, and its rows read as
        // type｜title.
        assertEquals(listOf("红书", "六间房"), loadRecords(compose.activity, "demo_parse_history").map { it.title })
        compose.onNodeWithText("视频｜六间房").assertExists()
    }

    @Test
    fun blankInputOnlyToastsAndAnUnknownLinkShowsItsError() {
        openParsePage()
        parse("")
        assertEquals("请先粘贴作品链接", ShadowToast.getTextOfLatestToast())
        parse("https://short.example/none")
        // The ParseException message is shown on the page, and the failed parse adds nothing to
        // history.
        waitFor("share url [https://short.example/none] does not have source config")
        assertEquals(emptyList<LocalRecord>(), loadRecords(compose.activity, "demo_parse_history"))
    }

    @Test
    fun aHistoryItemRefillsTheInput() {
        saveRecord(compose.activity, "demo_parse_history", LocalRecord("1", "六间房", sixRoomLink, "视频", "", 1))
        openParsePage()
        // The row shows the record's link, and clicking it puts that link back into the input with
        // a toast.
        compose.onNodeWithText(sixRoomLink).performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).assertTextContains(sixRoomLink)
        assertEquals("已填入历史链接", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anImageIsCopiedAndItAndItsLivePhotoAreDownloaded() {
        openParsePage()
        parse("https://xhslink.com/a/xyz")
        waitFor("图片1：https://i/1.png")
        compose.onNodeWithText("复制").performScrollTo().performClick()
        assertEquals("https://i/1.png", clipboardText(compose.activity))
        compose.onNodeWithText("下载").performScrollTo().performClick()
        compose.onNodeWithText("实况").performScrollTo().performClick()
        val downloads = shadowOf(compose.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Download requests are numbered from zero in the order made: the image first, then its
        // live clip.
        assertEquals(2, downloads.requestCount)
        val requests = (0L..1L).map { shadowOf(downloads.getRequest(it)) }
        assertEquals(listOf("https://i/1.png", "https://i/1.mp4"), requests.map { it.uri.toString() })
        assertEquals(listOf("image/jpeg", "video/mp4"), requests.map { it.mimeType.toString() })
        // The latest toast comes from the live clip and names the file after the note title and
        // the image number, with an mp4 extension.
        assertEquals("已开始下载：红书-1.mp4", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withAutoClipboardOnThePageOpensWithTheClipboardsLink() {
        compose.onNodeWithText("设置").performClick()
        // Turning the switch on before opening the page makes the page read the copied link into
        // its input on entry.
        compose.onNode(isToggleable()).performClick()
        copyToClipboard(compose.activity, "link", sixRoomLink)
        openParsePage()
        compose.onNode(hasSetTextAction()).assertTextContains(sixRoomLink)
    }
}
