/*
 * Builds the app shell. One activity hosts a Compose tree whose root holds the shared state: a
 * route string, a tab index, the note in edit, text handed to the parse page, the clipboard
 * setting and the pending clear target. ToolboxApp switches on the route to show either a tool
 * page or the three-tab main screen. All navigation writes these states through small action
 * objects such as OpenToolAction and the GoTo actions. The settings tab stages a clear request in
 * clearTarget, and a confirmation dialog must be accepted before any stored data is removed.
 */
package com.rennofen.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The single activity; every screen is a Compose route inside ToolboxApp rather than a separate
 * activity.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // ToolboxApp receives the activity itself as its Context.
            MaterialTheme(colorScheme = lightColorScheme(primary = Brand)) { ToolboxApp(this) }
        }
    }
}

/** Opens nextRoute so that the tool starts fresh: no note left in edit, no text handed to the parse page. */
@Suppress("UNUSED_PARAMETER")
fun openTool(
    parseInitialTextState: MutableState<String>,
    routeState: MutableState<String>,
    editingNoteState: MutableState<Note?>,
    nextRoute: String,
    name: String
) {
    // Both states are cleared before the route changes. Given empty text, the parse page falls
    // back to the clipboard when that setting is on, and no earlier note stays in edit.
    parseInitialTextState.value = ""
    editingNoteState.value = null
    routeState.value = nextRoute
}

/** The app's root: its states, and the page of the current route. */
@Composable
internal fun ToolboxApp(context: Context) {
    // remember keeps these states across recompositions only, so an activity recreation starts
    // again at the main route and the home tab.
    val prefs = remember { appPrefs(context) }
    val routeState = remember { mutableStateOf("main") }
    val tabState = remember { mutableIntStateOf(0) }
    val editingNoteState = remember { mutableStateOf<Note?>(null) }
    val parseInitialTextState = remember { mutableStateOf("") }
    // Read once from preferences. Afterwards the settings switch goes through AutoClipboardToggle,
    // which updates this state and the preference together.
    val autoClipboardState = remember { mutableStateOf(prefs.getBoolean("auto_clipboard", false)) }
    // Non-null exactly while the clear confirmation dialog shows; its second value is the name
    // quoted in the dialog text.
    val clearTarget = remember { mutableStateOf<Pair<String?, String>?>(null) }
    // safeDrawingPadding keeps every route clear of the system bars and display cutouts.
    Surface(modifier = Modifier.fillMaxSize().safeDrawingPadding(), color = Color(0xFFF6F7F9)) {
        // Each route string selects one page. Every page's back action returns to main, except on
        // note_edit, where both back and save lead to the notes list. An unknown route matches no
        // branch and leaves the surface empty.
        when (routeState.value) {
            "main" -> MainScreen(context, prefs, routeState, tabState, parseInitialTextState, editingNoteState, autoClipboardState, clearTarget)
            "parse" -> ParsePage(context, parseInitialTextState.value, autoClipboardState.value, GoToMainAction(routeState))
            "notes" -> NotesPage(context, EditNoteAction(editingNoteState, routeState), GoToMainAction(routeState))
            "note_edit" -> NoteEditPage(context, editingNoteState.value, GoToNotesAction(routeState), GoToNotesAction(routeState))
            "calculator" -> CalculatorPage(context, GoToMainAction(routeState))
            "qr" -> ToolPage("二维码生成", GoToMainAction(routeState)) { QrToolPage(context) }
            "about" -> AboutPage(GoToMainAction(routeState))
            "shopping" -> ToolListPage(context, ToolConfig.shopping(), GoToMainAction(routeState))
            "todo" -> ToolListPage(context, ToolConfig.todo(), GoToMainAction(routeState))
            "countdown" -> ToolListPage(context, ToolConfig.countdown(), GoToMainAction(routeState))
            "account" -> ToolListPage(context, ToolConfig.account(), GoToMainAction(routeState))
            "express" -> ToolListPage(context, ToolConfig.express(), GoToMainAction(routeState))
            "contacts" -> ToolListPage(context, ToolConfig.contacts(), GoToMainAction(routeState))
            "docs" -> ToolListPage(context, ToolConfig.docs(), GoToMainAction(routeState))
        }
    }
}

/** The seven list-style tools by route; settings clears them all through this list. */
internal val listTools: Map<String, () -> ToolConfig> = linkedMapOf(
    "shopping" to ToolConfig::shopping,
    "todo" to ToolConfig::todo,
    "countdown" to ToolConfig::countdown,
    "account" to ToolConfig::account,
    "express" to ToolConfig::express,
    "contacts" to ToolConfig::contacts,
    "docs" to ToolConfig::docs,
)

/**
 * The main screen: a bottom bar of three tabs over the selected tab's content. Every tab gets an
 * OpenToolAction over the same three root states, so any entry opens a tool in the same way.
 */
@Composable
private fun MainScreen(
    context: Context,
    prefs: SharedPreferences,
    routeState: MutableState<String>,
    tabState: MutableIntState,
    parseInitialTextState: MutableState<String>,
    editingNoteState: MutableState<Note?>,
    autoClipboardState: MutableState<Boolean>,
    clearTarget: MutableState<Pair<String?, String>?>
) {
    // The transparent container lets the surface colour set in ToolboxApp show through.
    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {
            NavigationBar {
                // Each item both selects its tab and sets the route to main; rewriting main here
                // leaves the route unchanged.
                NavigationBarItem(
                    selected = tabState.intValue == 0,
                    onClick = GoToHomeTabAction(routeState, tabState),
                    icon = { Icon(Icons.Filled.Home, contentDescription = null) },
                    label = { Text("首页") }
                )
                NavigationBarItem(
                    selected = tabState.intValue == 1,
                    onClick = GoToToolsTabAction(routeState, tabState),
                    icon = { Icon(Icons.Filled.Apps, contentDescription = null) },
                    label = { Text("工具") }
                )
                NavigationBarItem(
                    selected = tabState.intValue == 2,
                    onClick = GoToSettingsTabAction(routeState, tabState),
                    icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                    label = { Text("设置") }
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Index 2, and any other value outside 0 and 1, shows the settings tab.
            when (tabState.intValue) {
                // A new OpenToolAction is built on each recomposition; it holds only the three
                // states, so nothing is lost.
                0 -> HomeTab(OpenToolAction(parseInitialTextState, routeState, editingNoteState))
                1 -> ToolsTab(OpenToolAction(parseInitialTextState, routeState, editingNoteState))
                else -> SettingsTab(
                    context, prefs, autoClipboardState, clearTarget,
                    OpenToolAction(parseInitialTextState, routeState, editingNoteState)
                )
            }
        }
    }
}

/**
 * The home tab: the app name and shortcut cards for two tools, each opened through an action built
 * from onOpenTool.
 */
@Composable
private fun HomeTab(onOpenTool: (String, String) -> Unit) {
    PageScrollColumn {
        // The app name comes from string resources, the same source AboutPage uses.
        Text(stringResource(R.string.app_name), fontSize = 26.sp, fontWeight = FontWeight.Black, color = Ink)
        Text("常用小工具，本地保存，打开即用", color = Muted)
        EntryCard("高级计算器", "百分比、折扣一算就清楚", HomeOpenCalculatorAction(onOpenTool))
        EntryCard("智能倒数日", "生日、纪念日、缴费日不再忘", HomeOpenCountdownAction(onOpenTool))
    }
}

/**
 * The order of this list is the order on the tools tab. The seven list tools take their title and
 * subtitle from their ToolConfig instead of from literals here.
 */
private val toolItems = listOf(
    ToolItem("视频解析", "粘贴分享链接，取出视频、封面与图集", Icons.Filled.VideoLibrary, Color(0xFFE11D48), "parse"),
    ToolItem("二维码生成", "WiFi、网页、文本二维码", Icons.Filled.QrCode, Blue, "qr"),
    ToolItem("高级计算器", "百分比与折扣计算", Icons.Filled.Calculate, Color(0xFFD97706), "calculator"),
    ToolItem("小林便签", "随手记录，支持标签与搜索", Icons.Filled.EditNote, Brand, "notes"),
    listToolItem("shopping", Icons.Filled.ShoppingCart, Color(0xFF16A34A)),
    listToolItem("todo", Icons.Filled.Checklist, Color(0xFF7C3AED)),
    listToolItem("countdown", Icons.Filled.Event, Color(0xFFDB2777)),
    listToolItem("account", Icons.Filled.AccountBalanceWallet, Color(0xFFCA8A04)),
    listToolItem("express", Icons.Filled.LocalShipping, Color(0xFF0891B2)),
    listToolItem("contacts", Icons.Filled.Contacts, Color(0xFF4F46E5)),
    listToolItem("docs", Icons.Filled.Folder, Color(0xFF9333EA)),
    ToolItem("关于小林工具箱", "版本与说明", Icons.Filled.Info, Muted, "about"),
)

/**
 * getValue throws for a route missing from listTools, so every route passed here must be a key
 * there. The config is built only to read its title and subtitle.
 */
private fun listToolItem(route: String, icon: androidx.compose.ui.graphics.vector.ImageVector, color: Color): ToolItem {
    val config = listTools.getValue(route)()
    return ToolItem(config.title, config.subtitle, icon, color, route)
}

@Composable
private fun ToolsTab(onOpenTool: (String, String) -> Unit) {
    PageScrollColumn {
        Text("全部工具", fontSize = 22.sp, fontWeight = FontWeight.Black, color = Ink)
        toolItems.forEach { item ->
            val open: () -> Unit = when (item.route) {
                "calculator" -> OpenCalculatorToolAction(onOpenTool)
                "countdown" -> OpenCountdownToolAction(onOpenTool)
                "notes" -> OpenNotesToolAction(onOpenTool)
                "shopping" -> OpenShoppingToolAction(onOpenTool)
                "todo" -> OpenTodoToolAction(onOpenTool)
                "about" -> OpenAboutToolAction(onOpenTool)
                else -> { { onOpenTool(item.route, item.title) } }
            }
            Card(modifier = Modifier.fillMaxWidth().clickable(onClick = open)) {
                Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The white icon sits on a rounded square in the tool's colour. Because
                    // background comes before padding, the coloured area includes the 8 dp
                    // padding.
                    Icon(
                        item.icon, contentDescription = null, tint = Color.White,
                        modifier = Modifier.background(item.color, RoundedCornerShape(10.dp)).padding(8.dp)
                    )
                    Column {
                        Text(item.title, fontWeight = FontWeight.Bold, color = Ink)
                        Text(item.subtitle, fontSize = 12.sp, color = Muted)
                    }
                }
            }
        }
    }
}

/**
 * The settings tab: the clipboard autofill switch, clear entries for stored data and a few other
 * entries. The clear entries only set clearTarget; deletion starts from the dialog's confirm
 * button.
 */
@Composable
private fun SettingsTab(
    context: Context,
    prefs: SharedPreferences,
    autoClipboardState: MutableState<Boolean>,
    clearTarget: MutableState<Pair<String?, String>?>,
    onOpenTool: (String, String) -> Unit
) {
    PageScrollColumn {
        Text("设置", fontSize = 22.sp, fontWeight = FontWeight.Black, color = Ink)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("自动读取剪贴板", fontWeight = FontWeight.Bold, color = Ink)
                Text("打开视频解析时自动填入剪贴板中的链接", fontSize = 12.sp, color = Muted)
            }
            Switch(
                checked = autoClipboardState.value,
                onCheckedChange = AutoClipboardToggle(prefs, autoClipboardState)
            )
        }
        Text("本地数据", fontWeight = FontWeight.Bold, color = Ink)
        // Each clear entry only records which store to clear, and that opens the confirmation
        // dialog below.
        EntryCard("清理计算器历史", null, SetCalculatorHistoryTargetAction(clearTarget))
        EntryCard("清理倒数日", null, SetCountdownTargetAction(clearTarget))
        EntryCard("清理便签", null, SetNotesTargetAction(clearTarget))
        EntryCard("清理购物清单", null, SetShoppingTargetAction(clearTarget))
        EntryCard("清理全部本地工具", null, SetAllLocalToolsTargetAction(clearTarget))
        Text("其他", fontWeight = FontWeight.Bold, color = Ink)
        EntryCard("分享应用", null, ShareAppAction(context))
        EntryCard("复制软件编号", null, CopyCodeAction(context))
        EntryCard("关于小林工具箱", null, OpenAboutToolAction(onOpenTool))
    }
    // Dismissing or cancelling resets clearTarget, which closes the dialog; confirming hands the
    // whole target to ClearLocalCacheAction.
    clearTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = ResetClearTargetAction(clearTarget),
            title = { Text("清理确认") },
            text = { Text("确定清理「${target.second}」的本地数据吗？清理后无法恢复。") },
            confirmButton = { TextButton(onClick = ClearLocalCacheAction(context, target, clearTarget)) { Text("确定清理") } },
            dismissButton = { TextButton(onClick = ResetClearTargetAction(clearTarget)) { Text("取消") } }
        )
    }
}

/**
 * A tappable full-width card with a bold title; a null subtitle omits the second line.
 */
@Composable
private fun EntryCard(title: String, subtitle: String?, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold, color = Ink)
            subtitle?.let { Text(it, fontSize = 12.sp, color = Muted) }
        }
    }
}

/** A tool page: a back button and the title above the tool's own content. */
@Composable
internal fun ToolPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // content runs in the Column's scope, so a page can use Column-only modifiers such as weight.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // This content description is the spoken label for the button; the decorative icons
            // elsewhere pass null.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Ink)
        }
        content()
    }
}

/**
 * The about route shows the app icon, the name from string resources and a one-line description;
 * the page title is built from the same name.
 */
@Composable
private fun AboutPage(onBack: () -> Unit) {
    val name = stringResource(R.string.app_name)
    ToolPage("关于$name", onBack) {
        PageScrollColumn {
            Image(painterResource(R.drawable.app_icon), contentDescription = name, modifier = Modifier.size(72.dp))
            Text(name, fontSize = 24.sp, fontWeight = FontWeight.Black, color = Ink)
            Text("视频链接解析、便签、计算器、清单与二维码，数据只保存在本机。", color = Muted)
        }
    }
}
