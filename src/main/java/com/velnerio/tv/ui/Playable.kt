package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.Radio
import com.velnerio.tv.api.Recording

/** What the player can play: a live channel, a radio station or a recording. */
sealed class Playable {
    /**
     * Being sealed, an exhaustive when over Playable must cover all three subclasses.
     */
    data class Live(val channel: Channel) : Playable()

    data class RadioPlay(val radio: Radio) : Playable()

    data class Rec(val recording: Recording) : Playable()
}
