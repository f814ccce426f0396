/*
 * Stores the picked channel in the shared options state, replacing any channel held there before.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel

internal class ChannelPicked(
    private val optionsState: MutableState<Channel?>,
) : (Channel) -> Unit {
    override fun invoke(c: Channel) {
        optionsState.value = c
    }
}
