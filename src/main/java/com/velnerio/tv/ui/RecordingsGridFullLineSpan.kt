/*
 * Gives an item a span of maxLineSpan, so it fills a whole grid line.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object RecordingsGridFullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan by {
    GridItemSpan(it.maxLineSpan)
}
