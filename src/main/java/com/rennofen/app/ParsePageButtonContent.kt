/*
 * Draws the inside of the parse button from a loading flag held in MutableState. Reading
 * loading.value during composition subscribes this content, so it redraws whenever the flag flips.
 */
package com.rennofen.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ParsePageButtonContent(
    private val loading: MutableState<Boolean>
) {
    // Content of the parse button: spinner while loading, otherwise an icon, followed by the label
    @Composable
    operator fun invoke(scope: RowScope) {
        // While loading, a 22dp white spinner with a 2dp stroke takes the icon's place, so the row
        // always has exactly one leading element.
        if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Filled.AutoAwesome,
                contentDescription = null
            )
        }
        // The spacer sits outside the if, so the 8dp gap before the label is the same in both
        // states.
        Spacer(modifier = Modifier.width(8.dp))
        // The label reads the same flag, so it switches together with the leading element on each
        // change.
        Text(
            text = if (loading.value) "正在解析..." else "立即开始解析",
            fontSize = 18.sp,
            fontWeight = FontWeight.Black
        )
    }
}
