/*
 * Robolectric Compose tests drive the main activity into individual tool pages and check both what
 * each page shows and what it persists. Each test opens a tool, types into text fields by position
 * with fill or add, and then asserts on rendered text, toasts, the clipboard, started intents and
 * the records read back from storage. Field order on each page matters, because values are matched
 * to fields by index.
 */
package com.rennofen.app

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ToolPagesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Taps the "工具" tab, then scrolls the tool's entry into view before clicking it.
     */
    private fun open(tool: String) {
        compose.onNodeWithText("工具").performClick()
        compose.onNodeWithText(tool).performScrollTo().performClick()
    }

    /**
     * The i-th value replaces the contents of the i-th settable text node. An empty string clears
     * that field, and passing more values than there are fields fails.
     */
    private fun fill(vararg values: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        values.forEachIndexed { i, v -> fields[i].performTextReplacement(v) }
    }

    @Test
    fun percentAndDiscountAreWorkedOutAndKeptInTheHistory() {
        open("高级计算器")
        // 200 × 15% = 30 and 200 × 0.8 = 160. Clicking the result line saves it to history.
        fill("200", "15", "8")
        compose.onNodeWithText("200 × 15% = 30；8折后 160").performClick()
        // With the percent left empty, only the discount shows: 99.9 × 0.75 = 74.925, displayed as
        // 74.93.
        fill("99.9", "", "7.5")
        compose.onNodeWithText("7.5折后 74.93").performClick()
        // The newest record comes first.
        assertEquals(listOf("7.5折后 74.93", "200 × 15% = 30；8折后 160"),
            loadRecords(compose.activity, "xiaolin_calculator").map { it.detail })
        assertEquals(2, compose.onAllNodesWithText("百分比/折扣").fetchSemanticsNodes().size)
        fill("abc", "15", "8")
        // A non-numeric amount produces no savable result line.
        compose.onNodeWithText("点击保存到历史").assertDoesNotExist()
    }

    @Test
    fun aListToolAddsMarksAndDeletesItemsUnderItsOwnKey() {
        appPrefs(compose.activity).edit().putString("axiang_todo", """[{"id":"t","title":"交水电费"}]""").commit()
        open("购物清单")
        compose.onNodeWithText("添加").performClick()
        assertEquals("请先填写名称", ShadowToast.getTextOfLatestToast())
        fill("鸡蛋", "2斤", "晚上做饭用")
        compose.onNodeWithText("肉蛋").performClick()
        compose.onNodeWithText("添加").performClick()
        fill("牛奶", "", "")
        compose.onNodeWithText("添加").performScrollTo().performClick()
        // Per the assertions below, toggling the second item marks 鸡蛋 bought and deleting the
        // first removes 牛奶, so the newest item is listed first.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        compose.onAllNodesWithText("删除")[0].performScrollTo().performClick()
        // The identity mapper keeps the raw JSON objects for field-by-field checks.
        val kept = loadJsonList(compose.activity, "axiang_shopping") { it }
        assertEquals(1, kept.size)
        assertEquals(listOf("鸡蛋", "2斤", "晚上做饭用", "肉蛋", "true"),
            listOf("title", "detail", "extra", "category", "done").map { kept[0].get(it).toString() })
        compose.onNodeWithText("已购").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        open("家庭待办")
        compose.onNodeWithText("交水电费").assertExists()
        compose.onNodeWithText("鸡蛋").assertDoesNotExist()
    }

    private fun add(vararg values: String) {
        fill(*values)
        compose.onNodeWithText("添加").performClick()
    }

    @Test
    fun theCountdownShowsTheDaysToOrSinceEachDate() {
        open("倒数日")
        val today = LocalDate.now()
        // LocalDate.toString gives yyyy-MM-dd. "下个月" below is not a date, so it yields no day
        // line.
        add("妈妈生日", today.plusDays(83).toString(), "")
        add("开学", today.minusDays(12).toString(), "")
        add("体检", today.toString(), "")
        add("聚会", "下个月", "")
        compose.onNodeWithText("还有 83 天").assertExists()
        compose.onNodeWithText("已过 12 天").assertExists()
        compose.onNodeWithText("就是今天").assertExists()
        // Only three entries match "还有/已过 N 天" or "就是今天", which confirms the unparseable date
        // shows none of them.
        assertEquals(3, compose.onAllNodes(hasText(" 天", substring = true) or hasText("就是今天")).fetchSemanticsNodes().size)
    }

    @Test
    fun theAccountBookSumsIncomeSpendingAndEachCategory() {
        open("家庭记账")
        // The category picked before adding applies to the entries that follow.
        compose.onNodeWithText("餐饮").performClick()
        add("35.8", "买菜", "")
        add("4.2", "早饭", "")
        // "午饭" is not a number, so spending is 35.8 + 4.2 = 40.
        add("午饭", "", "")
        compose.onNodeWithText("收入").performClick()
        add("100", "工资", "")
        // The separator is a full-width space.
        compose.onNodeWithText("收入 100　支出 40").assertExists()
        compose.onNodeWithText("分类：收入 100　餐饮 40").assertExists()
    }

    @Test
    fun wifiAndTextQrCodesAreGeneratedCopiedAndRecorded() {
        open("二维码生成")
        // WiFi mode comes first, with network name then password.
        fill("home", "pw123")
        compose.onNodeWithText("生成并保存二维码").performClick()
        compose.onNodeWithContentDescription("二维码").assertExists()
        val wifiClip = clipboardText(compose.activity)
        // The latest toast is appended to the failure message. The clipboard holds the content
        // plus the saved file path.
        assertTrue(wifiClip + ShadowToast.getTextOfLatestToast(), wifiClip.startsWith("WiFi：home 密码：pw123\n文件路径：Pictures/"))
        compose.onNodeWithText("文本").performClick()
        fill("你好")
        compose.onNodeWithText("生成并保存二维码").performClick()
        assertTrue(clipboardText(compose.activity).startsWith("你好\n文件路径："))
        // The newest code comes first.
        assertEquals(listOf("文本" to "你好", "WiFi" to "WiFi：home 密码：pw123"),
            loadQrHistory(compose.activity).map { it.mode to it.qrText })
        assertEquals("二维码已生成、保存并复制", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("分享").performScrollTo().performClick()
        // Sharing starts a chooser whose wrapped intent carries the most recently generated text.
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals("你好", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
