/*
 * Sets the recording options state to null when invoked, forgetting the recording stored there.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording

internal class ClearRecordingOptions(
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        recOptionsState.value = null
    }
}
