package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Makes an item span every column of the grid row. */
internal object FullRowSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan is the full line's span, so the item fills the row.
     */
    override fun invoke(item: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(item.maxLineSpan)
}
