/*
 * Callable with no arguments; nulls the shared replay-failure state so anything reading that state
 * sees no failure.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.util.ReplayOpener

/** Clears the replay-failure slot. */
internal class ClearReplayFailureAction(
    private val replayFailure: MutableState<ReplayOpener.Failure?>,
) : () -> Unit {
    override fun invoke() {
        replayFailure.value = null
    }
}
