/*
 * Wraps an optional long-click callback as an Offset function, where a null callback makes each
 * call do nothing.
 */
package com.velnerio.tv.ui

import androidx.compose.ui.geometry.Offset

internal class TvPressLongClick(
    private val onLongClick: (() -> Unit)?,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        onLongClick?.invoke()
    }
}
