/*
 * Stores the given recording in the recording options state, replacing any recording held there
 * before.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording

internal class RecordingOptionsOpened(
    private val recOptionsState: MutableState<Recording?>,
) : (Recording) -> Unit {
    override fun invoke(r: Recording) {
        recOptionsState.value = r
    }
}
