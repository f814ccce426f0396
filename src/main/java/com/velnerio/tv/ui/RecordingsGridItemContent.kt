/*
 * Draws the recording at a grid index as a RecordingTile, and sends a click to onOpen and an
 * options request to onOptions, each with that recording.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.velnerio.tv.api.Recording

class RecordingsGridItemContent(
    private val items: List<Recording>,
    private val onOpen: (Recording) -> Unit,
    private val onOptions: (Recording) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val recording = items[index]
        RecordingTile(
            recording,
            onClick = { onOpen(recording) },
            onOptions = { onOptions(recording) },
        )
    }
}
