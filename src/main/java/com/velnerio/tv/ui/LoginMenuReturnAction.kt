/*
 * Resets the shared login mode to "menu", the same value LoginMenuAction writes, through execute
 * or by calling the instance.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

private class LoginMenuReturnAction(private val mode: MutableState<String>) {
    fun execute() {
        mode.value = "menu"
    }

    operator fun invoke() {
        execute()
    }
}
