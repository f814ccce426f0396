/*
 * Stops the stored recording through App, then clears the recording options state to null; a
 * throwing stop leaves it set.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording
import com.velnerio.tv.data.App

internal class StopRecordingFromMenu(
    private val r: Recording,
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        App.stopRecording(r)
        recOptionsState.value = null
    }
}
