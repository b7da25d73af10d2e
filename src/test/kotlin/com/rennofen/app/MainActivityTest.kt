/*
 * Drives MainActivity through Compose on Robolectric to check several behaviours: tab navigation,
 * opening a tool and going back, the settings actions that clear local stores, sharing, copying
 * the app code, and the stored auto-clipboard switch. The rule launches a fresh activity for each
 * test. tap scrolls a node into view before clicking, because settings and tool entries may sit
 * below the visible area. Data is seeded and checked directly through updateNote, appPrefs and
 * getNotes rather than through the screens.
 */
package com.rennofen.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun startsOnHomeAndTheTabBarSwitchesTabs() {
        compose.onNodeWithText("智能倒数日").assertIsDisplayed()
        compose.onNodeWithText("工具").performClick()
        compose.onNodeWithText("全部工具").assertIsDisplayed()
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("自动读取剪贴板").assertIsDisplayed()
        compose.onNodeWithText("首页").performClick()
        compose.onNodeWithText("高级计算器").assertIsDisplayed()
    }

    @Test
    fun aToolOpensFromTheToolsTabAndItsBackLeadsToMain() {
        compose.onNodeWithText("工具").performClick()
        tap("关于小林工具箱")
        compose.onNodeWithContentDescription("小林工具箱").assertIsDisplayed()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("全部工具").assertIsDisplayed()
        // Home's entry reaches the same tool page as the tools tab's.
        compose.onNodeWithText("首页").performClick()
        tap("高级计算器")
        compose.onNodeWithText("金额").assertIsDisplayed()
    }

    @Test
    fun aConfirmedClearEmptiesOnlyItsStoreAndADismissedOneNothing() {
        val context = compose.activity
        // A note and a shopping list are stored before the settings tab opens, so each clear has
        // something to remove.
        updateNote(context, Note("1", "t", "keep me", "生活", 1, 1, false))
        appPrefs(context).edit().putString("axiang_shopping", """[{"id":"1","title":"鸡蛋"}]""").commit()
        compose.onNodeWithText("设置").performClick()
        tap("清理购物清单")
        compose.onNodeWithText("确定清理").performClick()
        assertEquals("已清理购物清单", ShadowToast.getTextOfLatestToast())
        // The shopping clear removes its whole key from the preferences rather than leaving an
        // empty list behind.
        assertFalse(appPrefs(context).contains("axiang_shopping"))
        tap("清理便签")
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("确定清理").assertDoesNotExist()
        // Cancelling the notes clear closes the dialog and leaves the seeded note as it was.
        assertEquals(listOf("keep me"), getNotes(context).map { it.content })
        tap("清理全部本地工具")
        compose.onNodeWithText("确定清理").performClick()
        // The clear-all entry also reaches the notes store.
        assertTrue(getNotes(context).isEmpty())
    }

    @Test
    fun settingsShareTheAppAndCopyTheCode() {
        compose.onNodeWithText("设置").performClick()
        tap("分享应用")
        // Sharing starts a chooser whose wrapped send intent carries text naming the app.
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("小林工具箱"))
        tap("复制软件编号")
        assertEquals("demo-00-0000", clipboardText(compose.activity))
    }

    @Test
    fun theAutoClipboardSwitchIsKeptAcrossARestart() {
        compose.onNodeWithText("设置").performClick()
        // The settings page must hold exactly one toggleable node for onNode to match. The switch
        // starts off here.
        compose.onNode(isToggleable()).assertIsOff().performClick()
        // Recreating the activity drops its in-memory state, so the switch reading on afterwards
        // must come from storage.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("设置").performClick()
        compose.onNode(isToggleable()).assertIsOn()
    }
}
