/*
 * Resets the shared channel options state to null when invoked, dropping whatever channel it held.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel

internal class ClearChannelOptions(
    private val optionsState: MutableState<Channel?>,
) : () -> Unit {
    override fun invoke() {
        optionsState.value = null
    }
}
