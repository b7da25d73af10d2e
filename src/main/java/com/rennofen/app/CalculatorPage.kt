/*
 * Runs the percent and discount calculator. The three fields hold raw strings, and percentResult
 * recomputes the summary on every recomposition. Tapping the summary card is wired to onHistory,
 * which prepends a record to the shared record store. The history is then reloaded from storage
 * rather than patched in memory, so the list shows what was persisted, newest first.
 */
package com.rennofen.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The preference key of the calculator history; clearLocalCache also lists it when it clears every
 * store.
 */
internal const val CALCULATOR_KEY = "xiaolin_calculator"

/** Route "calculator": the percent and discount panel with its history. */
@Composable
internal fun CalculatorPage(context: Context, onBack: () -> Unit) {
    val amount = remember { mutableStateOf("") }
    val percent = remember { mutableStateOf("") }
    val discount = remember { mutableStateOf("") }
    // Loaded once when the page enters composition; after that it changes only through onHistory.
    val history = remember { mutableStateOf(loadRecords(context, CALCULATOR_KEY)) }
    // Label and text fill title and type, and detail and value. The current millisecond time is
    // both id and createdAt. The list is reloaded afterwards, so the new record appears at the
    // top.
    val onHistory: (String, String) -> Unit = { label, text ->
        val now = System.currentTimeMillis()
        saveRecord(context, CALCULATOR_KEY, LocalRecord(now.toString(), label, text, label, text, now))
        history.value = loadRecords(context, CALCULATOR_KEY)
    }
    ToolPage("高级计算器", onBack) {
        PageScrollColumn {
            NumberField("金额", amount.value, PercentPanelAmountChange(amount))
            NumberField("百分比（%）", percent.value, PercentPanelPercentChange(percent))
            NumberField("折扣（折，如 8 即八折）", discount.value, PercentPanelDiscountChange(discount))
            // Example: amount 200, percent 15 and discount 8 give "200 × 15% = 30；8折后 160", since
            // 200 × 0.15 = 30 and 200 × 0.8 = 160.
            val result = percentResult(amount.value, percent.value, discount.value)
            // An empty result means there is nothing to save, so no card is shown.
            if (result.isNotEmpty()) {
                Card(modifier = Modifier.fillMaxWidth().clickable(onClick = PercentPanelHistoryClick(onHistory, result))) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(result, fontWeight = FontWeight.Bold, color = Ink)
                        Text("点击保存到历史", fontSize = 12.sp, color = Muted)
                    }
                }
            }
            if (history.value.isNotEmpty()) Text("计算历史", fontWeight = FontWeight.Bold, color = Ink)
            history.value.forEach { record ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(record.title, fontSize = 12.sp, color = Muted)
                    Text(record.detail, color = Ink)
                }
            }
        }
    }
}

@Composable
private fun NumberField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true
    )
}

/**
 * amount × percent ÷ 100, and the amount at the discount (8 折 is 80 %); "" when the amount, or
 * both of the others, are not numbers.
 */
internal fun percentResult(amount: String, percent: String, discount: String): String {
    // A non-numeric amount ends the calculation at once, whatever the other two fields hold.
    val a = amount.trim().toBigDecimalOrNull() ?: return ""
    val parts = mutableListOf<String>()
    // Percent and discount each add their part only when they parse, so either one can be left
    // empty.
    percent.trim().toBigDecimalOrNull()?.let { p ->
        parts.add("${plain(a)} × ${plain(p)}% = ${plain(a * p.movePointLeft(2))}")
    }
    discount.trim().toBigDecimalOrNull()?.let { d ->
        parts.add("${plain(d)}折后 ${plain(a * d.movePointLeft(1))}")
    }
    return parts.joinToString("；")
}

/**
 * Rounds half up to two places, then drops trailing zeros: 12.345 becomes "12.35" and 7.50 becomes
 * "7.5". toPlainString avoids exponent forms such as 1E+2 for 100.
 */
internal fun plain(value: BigDecimal): String =
    value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
