/*
 * Opens the picked replay channel through ReplayOpener with the stored context and writes the
 * returned failure, which may be null, into replayFailureState.
 */
package com.velnerio.tv.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.ReplayChannel
import com.velnerio.tv.util.ReplayOpener

internal class ReplayPicked(
    private val context: Context,
    private val replayFailureState: MutableState<ReplayOpener.Failure?>,
) : (ReplayChannel) -> Unit {
    override fun invoke(e: ReplayChannel) {
        replayFailureState.value = ReplayOpener.open(context, e)
    }
}
