/*
 * Maps a grid index to a span by passing the span scope and the recording at that index to span.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.velnerio.tv.api.Recording

class RecordingsGridItemsSpan(
    private val span: (LazyGridItemSpanScope, Recording) -> GridItemSpan,
    private val items: List<Recording>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
