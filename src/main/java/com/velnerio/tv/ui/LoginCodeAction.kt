/*
 * Switches the shared login mode state to "code", either through execute or by calling the
 * instance.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

private class LoginCodeAction(private val mode: MutableState<String>) {
    fun execute() {
        mode.value = "code"
    }

    operator fun invoke() {
        execute()
    }
}
