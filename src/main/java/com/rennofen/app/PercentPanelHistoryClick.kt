/*
 * Click handler passing a fixed category label plus text to onHistory.
 */
package com.rennofen.app

internal class PercentPanelHistoryClick(
    private val onHistory: (String, String) -> Unit,
    private val text: String
) : () -> Unit {
    override fun invoke() {
        onHistory("百分比/折扣", text)
    }
}
