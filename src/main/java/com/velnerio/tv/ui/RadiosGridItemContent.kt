/*
 * Draws the radio at a grid index as a SquareTile with its logo and name, and clicking the tile
 * passes that radio to onOpen.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.velnerio.tv.api.Radio

class RadiosGridItemContent(
    private val items: List<Radio>,
    private val onOpen: (Radio) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val radio = items[index]
        SquareTile(radio.logo, radio.name, null, onClick = { onOpen(radio) })
    }
}
