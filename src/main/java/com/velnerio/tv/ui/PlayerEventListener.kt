/*
 * Turns ExoPlayer callbacks into screen state. A playback failure becomes a SERVER TvException
 * written into the shared error state. Both playback-state and play-when-ready changes hand off to
 * PlayerScreenKeepAwake with the same view and player.
 */
package com.velnerio.tv.ui

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.velnerio.tv.api.TvException

/**
 * Watches ExoPlayer events: reports playback errors and refreshes
 * keep-awake whenever the playback state changes.
 */
internal class PlayerEventListener(
    private val errorState: MutableState<TvException?>,
    private val view: View,
    private val player: ExoPlayer,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // The detail joins the error code name and the cause message, for example
        // "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED · timeout"; with no cause or no cause message,
        // only the code name remains.
        errorState.value = TvException(
            TvException.Kind.SERVER,
            "Cette chaîne n'a pas pu être lue.",
            error.errorCodeName + (error.cause?.message?.let { " · $it" } ?: ""),
        )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        PlayerScreenKeepAwake.keepAwake(view, player)
    }

    /**
     * Pausing or resuming can leave the playback state unchanged, so this callback lets keep-awake
     * follow play and pause as well.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        PlayerScreenKeepAwake.keepAwake(view, player)
    }
}
