/*
 * Deletes the recording it was built with through App, then nulls the recording options state; a
 * throwing delete leaves that state set.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording
import com.velnerio.tv.data.App

internal class DeleteRecordingAndClose(
    private val r: Recording,
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        App.deleteRecording(r)
        recOptionsState.value = null
    }
}
