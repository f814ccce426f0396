/*
 * Sets the numberForState holder back to null when invoked, forgetting whichever channel it held.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel

internal class ClearNumberFor(
    private val numberForState: MutableState<Channel?>,
) : () -> Unit {
    override fun invoke() {
        numberForState.value = null
    }
}
