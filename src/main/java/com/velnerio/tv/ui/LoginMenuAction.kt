/*
 * Sets the shared login mode to "menu"; calling the instance simply delegates to execute.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

private class LoginMenuAction(private val mode: MutableState<String>) {
    fun execute() {
        mode.value = "menu"
    }

    operator fun invoke() {
        execute()
    }
}
