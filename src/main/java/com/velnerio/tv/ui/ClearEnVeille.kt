/*
 * Sets the enVeilleState holder back to null when invoked, forgetting the channel stored there.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState
import com.velnerio.tv.api.Channel

internal class ClearEnVeille(
    private val enVeilleState: MutableState<Channel?>,
) : () -> Unit {
    override fun invoke() {
        enVeilleState.value = null
    }
}
