/*
 * Composable that shows a replay pill only when entry is non-null, plus a Fermer pill that is
 * always shown.
 */
package com.velnerio.tv.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.ReplayChannel
import com.velnerio.tv.util.ReplayOpener

@Composable
internal fun ReplayButtons(
    entry: ReplayChannel?,
    context: Context,
    enVeilleState: MutableState<Channel?>,
    replayFailureState: MutableState<ReplayOpener.Failure?>,
) {
    // Clears enVeilleState before opening the replay, then stores what open returns, possibly
    // null, as the replay failure.
    if (entry != null) Pill("Voir le replay", false, true, onClick = {
        enVeilleState.value = null
        replayFailureState.value = ReplayOpener.open(context, entry)
    })
    Pill("Fermer", onClick = { enVeilleState.value = null })
}
