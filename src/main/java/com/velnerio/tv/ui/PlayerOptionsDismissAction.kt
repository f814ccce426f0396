/*
 * Hides the player options by writing false to the shared options flag.
 */
package com.velnerio.tv.ui

import androidx.compose.runtime.MutableState

internal class PlayerOptionsDismissAction(private val options: MutableState<Boolean>) {
    fun execute() {
        options.value = false
    }

    operator fun invoke() {
        execute()
    }
}
