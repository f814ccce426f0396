/*
 * Dismisses the recording options by setting their state to null, the same effect as
 * ClearRecordingOptions.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Recording

internal class DismissRecordingOptions(
    private val recOptionsState: MutableState<Recording?>,
) : () -> Unit {
    override fun invoke() {
        recOptionsState.value = null
    }
}
