package com.velnerio.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velnerio.tv.util.ReplayOpener

/** Button of the replay-failure dialog: "Fermer" clears the failure slot. */
internal class ReplayFailureDialog(
    private val replayFailure: MutableState<ReplayOpener.Failure?>,
) {
    @Composable operator fun invoke() {
        // remember has no keys, so the action keeps the first replayFailure state it was given.
        Pill("Fermer", primary = true, onClick = remember { CloseReplayFailureAction(replayFailure) })
    }
}
