/*
 * Stores channel c in numberForState, then sets the options state to null, so one call switches
 * which holder is non-null.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel

internal class SelectChannelNumber(
    private val c: Channel,
    private val numberForState: MutableState<Channel?>,
    private val optionsState: MutableState<Channel?>,
) : () -> Unit {
    override fun invoke() {
        numberForState.value = c
        optionsState.value = null
    }
}
