/*
 * Holds the title, subtitle, Compose icon, color and route string for one tool entry.
 */
package com.rennofen.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ToolItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color,
    val route: String,
)
