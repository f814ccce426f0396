/*
 * Looks up the item at a grid index and asks the span lambda, within the given span scope, how
 * many cells that item should occupy.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ReplayGridSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) {
    /**
     * The index must be within items, or the list lookup throws.
     */
    operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
