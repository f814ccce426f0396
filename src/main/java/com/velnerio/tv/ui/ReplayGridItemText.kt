/*
 * Draws a single fixed text entry inside a lazy grid, such as a heading, in white semi-bold type.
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

/**
 * The text is captured at construction, so each instance always renders the same string.
 */
internal class ReplayGridItemText(private val text: String) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The 8dp top padding keeps the text apart from whatever sits above it in the grid.
        Text(
            text = text,
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
