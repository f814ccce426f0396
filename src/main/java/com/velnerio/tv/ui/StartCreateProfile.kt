package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

/**
 * Sets the creating flag to true through setWhoScreenCreating.
 */
internal class StartCreateProfile(private val creating: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { creating.value = true }
}
