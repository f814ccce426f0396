package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

import com.velnerio.tv.api.Channel

/** A channel chosen from the guide: plays it live if it is available, otherwise puts it on standby. */
internal class ChannelClickHandler(
    private val onPlay: (Playable) -> Unit,
    private val enVeille: MutableState<Channel?>,
) : (Channel) -> Unit {
    override fun invoke(c: Channel) {
        if (c.isAvailable) {
            onPlay(Playable.Live(c))
        } else {
            // An unavailable channel is only held in enVeille; playback never starts here.
            enVeille.value = c
        }
    }
}
