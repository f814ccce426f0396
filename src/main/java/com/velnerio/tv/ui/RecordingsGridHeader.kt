/*
 * Draws the title given at construction as a grid header cell, in white semibold 22sp text.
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

internal class RecordingsGridHeader(private val title: String) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // The 8dp top padding adds space above the title, which separates it from the cells on the
        // line before.
        Text(
            title,
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
