/*
 * Wraps a click callback as an Offset function and ignores the offset it receives.
 */
package com.velnerio.tv.ui

import androidx.compose.ui.geometry.Offset

internal class TvPressClick(
    private val onClick: () -> Unit,
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        onClick()
    }
}
