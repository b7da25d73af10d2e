/*
 * Exercises the notes tool end to end on Robolectric: writing, searching, copying, editing,
 * deleting, and refusing an empty note. write fills the first text field as title and the second
 * as content, picks a tag chip and saves. contents reads the stored notes back through getNotes.
 * The asserts show that getNotes lists the most recently saved note first, and that saving an edit
 * moves that note to the front.
 */
package com.rennofen.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openNotes() {
        compose.onNodeWithText("工具").performClick()
        compose.onNodeWithText("小林便签").performScrollTo().performClick()
    }

    private fun write(title: String, content: String, tag: String) {
        compose.onNodeWithText("新建便签").performClick()
        // On the editor the first two set-text nodes are title then content; a field placed before
        // them would shift these indices.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(title)
        fields[1].performTextInput(content)
        compose.onNodeWithText(tag).performClick()
        compose.onNodeWithText("保存").performScrollTo().performClick()
    }

    private fun contents() = getNotes(compose.activity).map { it.content }

    @Test
    fun notesAreWrittenSearchedEditedAndCopied() {
        openNotes()
        write("买菜", "鸡蛋和牛奶", "生活")
        write("周报", "周五交", "工作")
        compose.onNodeWithText("鸡蛋和牛奶").assertExists()
        // Each pair is content with its chosen tag, and the note written second comes first.
        assertEquals(listOf("周五交" to "工作", "鸡蛋和牛奶" to "生活"), getNotes(compose.activity).map { it.content to it.tag })

        // On the list page the search box is the only editable node. Once the search filters to
        // one note, the single 复制 and 编辑 buttons belong to that note.
        compose.onNode(hasSetTextAction()).performTextInput("牛奶")
        compose.onNodeWithText("周五交").assertDoesNotExist()
        compose.onNodeWithText("复制").performClick()
        assertEquals("鸡蛋和牛奶", clipboardText(compose.activity))

        val id = getNotes(compose.activity).last().id
        compose.onNodeWithText("编辑").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("豆浆")
        compose.onNodeWithText("保存").performScrollTo().performClick()
        // The edited note keeps its id and moves to the front. The count stays two, so saving an
        // edit replaces the note rather than adding one.
        assertEquals(id to "豆浆", getNotes(compose.activity).first().let { it.id to it.content })
        assertEquals(2, getNotes(compose.activity).size)
        compose.onNodeWithText("豆浆").assertExists()
    }

    @Test
    fun aDeletionIsConfirmedOrDismissed() {
        // Two notes are stored before opening, the second with larger numeric fields. It lists
        // first, so index 0 of the delete buttons belongs to 二.
        updateNote(compose.activity, Note("1", "", "一", "生活", 1, 1, false))
        updateNote(compose.activity, Note("2", "", "二", "生活", 2, 2, false))
        openNotes()
        compose.onAllNodesWithText("删除")[0].performClick()
        compose.onNodeWithText("取消").performClick()
        assertEquals(listOf("二", "一"), contents())
        compose.onAllNodesWithText("删除")[0].performClick()
        compose.onNodeWithText("确定删除").performClick()
        assertEquals(listOf("一"), contents())
        compose.onNodeWithText("二").assertDoesNotExist()
    }

    @Test
    fun anEmptyNoteIsNotSavedAndBackLeadsToTheList() {
        openNotes()
        compose.onNodeWithText("新建便签").performClick()
        compose.onNodeWithText("保存").performScrollTo().performClick()
        assertEquals("先写点内容再保存", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), contents())
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("搜索标题或内容").assertExists()
    }
}
