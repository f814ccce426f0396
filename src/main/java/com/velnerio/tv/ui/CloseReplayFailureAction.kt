/*
 * A no-argument callback that writes null into the replay-failure state; ReplayFailureDialog uses
 * it as the click of its Fermer button.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.util.ReplayOpener

/** Dismisses an open replay-failure dialog. */
internal class CloseReplayFailureAction(
    private val replayFailure: MutableState<ReplayOpener.Failure?>,
) : () -> Unit {
    override fun invoke() {
        replayFailure.value = null
    }
}
