package com.velnerio.tv.ui

import androidx.compose.runtime.MutableIntState

/** Bumps the attempt counter so the player retries. */
internal class PlayerRetryAction(private val attempt: MutableIntState) {
    fun execute() {
        // Each call yields a new value (2 becomes 3), so readers of the state recompose.
        attempt.intValue = attempt.intValue + 1
    }

    operator fun invoke() {
        execute()
    }
}
