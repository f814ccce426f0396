/*
 * Clears the recording options state first and only then passes the stored recording to onPlay,
 * wrapped as Playable.Rec.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording

internal class PlayRecordingAndClose(
    private val onPlay: (Playable) -> Unit,
    private val r: Recording,
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        recOptionsState.value = null
        onPlay(Playable.Rec(r))
    }
}
