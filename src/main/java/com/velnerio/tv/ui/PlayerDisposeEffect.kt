package com.velnerio.tv.ui

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Tears the player down with the screen: lets the screen sleep again,
 * detaches the listener, then stops and releases the player.
 */
internal class PlayerDisposeEffect(
    private val view: View,
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        // Posted: the view belongs to the main thread, which need not be the one composing.
        view.post { view.keepScreenOn = false }
        // Removing the listener first stops further callbacks reaching the view or error state.
        player.removeListener(listener)
        player.stop()
        // A released player cannot be reused; a new instance is needed.
        player.release()
    }
}
