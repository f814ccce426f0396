/*
 * Forwards each picked radio to onPlay, wrapped as Playable.RadioPlay.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

internal class RadioPicked(
    private val onPlay: (Playable) -> Unit,
) : (Radio) -> Unit {
    override fun invoke(r: Radio) {
        onPlay(Playable.RadioPlay(r))
    }
}
