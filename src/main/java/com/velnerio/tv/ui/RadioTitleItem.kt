/*
 * Draws a group title in the radios grid as white, semibold, 22sp text with 8dp of top padding.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Full-width header row in the radios grid showing [g]. */
internal class RadioTitleItem(
    private val g: String,
) {
    /**
     * As an extension on LazyGridItemScope, it can only be called inside a lazy grid item block.
     */
    @Composable operator fun LazyGridItemScope.invoke() {
        Text(g, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 8.dp))
    }
}
