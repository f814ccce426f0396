/*
 * Same steps as StopRecordingFromMenu: asks App to stop recording r, then resets the recording
 * options state to null.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording
import com.velnerio.tv.data.App

internal class StopRecordingFromOptions(
    private val r: Recording,
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        App.stopRecording(r)
        recOptionsState.value = null
    }
}
