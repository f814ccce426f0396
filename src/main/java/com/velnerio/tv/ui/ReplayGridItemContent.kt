/*
 * Draws one replay grid cell as a square tile for the channel at a given index and opens that
 * channel when the tile is clicked.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.velnerio.tv.api.ReplayChannel

internal class ReplayGridItemContent(
    private val items: List<ReplayChannel>,
    private val onOpen: (ReplayChannel) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // The index must lie within items, or the lookup throws.
        val c = items[i]
        // Shows the current programme's title, falling back to the service name when nothing is on
        // now.
        val title = c.now?.title ?: c.service
        SquareTile(c.logo, c.channel, title, c.displayNumber, { onOpen(c) })
    }
}
