/*
 * Maps a grid index to a span by passing the span scope and the radio at that index to span.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.velnerio.tv.api.Radio

class RadiosGridItemsSpan(
    private val span: (LazyGridItemSpanScope, Radio) -> GridItemSpan,
    private val items: List<Radio>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed on unchanged, so span can read values such as maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
