package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording

/**
 * Playable recordings play at once; the others go to the same state RecordingOptionsOpened sets.
 */
internal class RecordingPicked(
    private val onPlay: (Playable) -> Unit,
    private val recOptionsState: MutableState<Recording?>,
) : (Recording) -> Unit {
    override fun invoke(r: Recording) {
        // Recordings that can't be played yet open their options instead.
        if (r.isPlayable) onPlay(Playable.Rec(r))
        else recOptionsState.value = r
    }
}
