/*
 * Switches the shared login mode to "password"; calling the instance runs execute.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

private class LoginPasswordAction(private val mode: MutableState<String>) {
    fun execute() {
        mode.value = "password"
    }

    operator fun invoke() {
        execute()
    }
}
