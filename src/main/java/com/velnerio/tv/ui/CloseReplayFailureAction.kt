package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.util.ReplayOpener

/** Dismisses an open replay-failure dialog. */
private class CloseReplayFailureAction(
    private val replayFailure: MutableState<ReplayOpener.Failure?>,
) : () -> Unit {
    /**
     * Writes null, the same call ClearReplayFailureAction makes.
     */
    override fun invoke() {
        setReplayFailure(replayFailure, null)
    }
}
