package com.velnerio.tv

import com.velnerio.tv.ui.Playable

/**
 * Top-level navigation state. The chosen media item is passed directly on the [Play] screen.
 */
sealed class Screen {
    /** The browse root. */
    data object Home : Screen()

    /** The in-app player for a chosen item. */
    data class Play(val what: Playable) : Screen()

    /** Settings / profile. */
    data object Settings : Screen()
}
