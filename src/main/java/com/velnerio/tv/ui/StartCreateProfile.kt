package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

/**
 * Sets the creating flag to true, which opens the new-profile form.
 */
internal class StartCreateProfile(private val creating: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { creating.value = true }
}
