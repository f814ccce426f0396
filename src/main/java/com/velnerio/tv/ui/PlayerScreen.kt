/*
 * Full-screen player that builds one ExoPlayer for each playable and retry attempt and starts
 * playback once its stream URL is known. Channels and recordings go through TvClient.prepare and
 * then the channel's streamUrl; radios use their own streamUrl. Failures become a TvException in
 * `error`, shown as a FailureBlock whose retry bumps `attempt`, which replaces the player. A
 * listener on each player is passed the `error` state, the view and the player, while
 * PlayerScreenKeepAwake sets keepScreenOn from the play state. A long press on the screen opens
 * the options panel, and focus follows whichever layer is on top.
 */
package com.velnerio.tv.ui

import android.view.TextureView
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/// Lecteur plein écran : une chaîne en direct, une radio ou un enregistrement.
@Composable
fun PlayerScreen(playable: Playable, onClose: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    val attempt = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<TvException?>(null) }
    val options = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    val closeFocus = remember { FocusRequester() }
    val errorFocus = remember { FocusRequester() }
    // A recording plays as its ephemeral channel, through the live path; a radio has none.
    val channel = when (playable) {
        is Playable.Live -> playable.channel
        is Playable.Rec -> playable.recording.asChannel
        is Playable.RadioPlay -> null
    }

    BackHandler { onClose() }

    // One player per attempt: Réessayer bumps `attempt`, which builds a new one.
    val player = remember(playable, attempt.intValue) { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) {
        val listener = PlayerEventListener(error, view, player)
        player.addListener(listener)
        // The block must end with a DisposableEffectResult; this one is built with the same view,
        // player and listener that were just attached.
        PlayerDisposeEffect(view, player, listener)
    }
    LaunchedEffect(player) {
        // Cleared first, so a retry hides the error overlay while the new attempt loads.
        error.value = null
        try {
            // A channel's stream is called first (tuner, busy, refused…); a radio plays as is.
            val url = if (channel == null) (playable as Playable.RadioPlay).radio.streamUrl else {
                // A TvException thrown here, for a busy or refused stream, goes to the overlay
                // through the catch below.
                TvClient.prepare(channel)
                channel.streamUrl ?: throw TvException(TvException.Kind.SERVER,
                    "Cette chaîne n'a pas pu être lue.", "Aucun flux n'est proposé pour elle.")
            }
            // Per-channel volume; a radio plays at full volume.
            player.volume = channel?.playerVolume ?: 1f
            player.setMediaItem(MediaItem.fromUri(TvClient.url(url)))
            player.prepare()
            player.playWhenReady = true
        } catch (e: CancellationException) {
            // Rethrown so that leaving the screen or replacing the player cancels quietly;
            // otherwise the catch-all below would turn the cancellation into an "unreachable"
            // error.
            throw e
        } catch (e: TvException) {
            error.value = e
        } catch (e: Exception) {
            error.value = TvException.unreachable()
        }
    }

    // Focus sits on the screen itself (Menu / long press), on Fermer while the options show,
    // on Réessayer after an error; options opened by a held centre key wait for its release.
    val held = remember { mutableStateOf(false) }
    // Focus priority: the options panel's Fermer first, then the error overlay, then the screen
    // itself.
    LaunchedEffect(options.value, error.value) {
        snapshotFlow { held.value }.first { !it }
        runCatching {
            when { options.value -> closeFocus; error.value != null -> errorFocus; else -> focus }.requestFocus()
        }
    }

    // The click does nothing; only a long press reaches the options, and the screen's own
    // FocusRequester sits here.
    Box(
        Modifier.fillMaxSize().background(Color.Black).confirmHeld(held)
            .tvPressable(remember { MutableInteractionSource() }, onClick = {},
                onLongClick = { options.value = true }, requester = focus),
    ) {
        // A new player gets a new picture.
        key(player) {
            // Inside key(player) the factory runs again for each new player, so every player gets
            // its own TextureView.
            AndroidView(
                factory = { ctx -> TextureView(ctx).also { player.setVideoTextureView(it) } },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // A radio has no picture, so its logo and name are centred over the empty texture.
        if (playable is Playable.RadioPlay) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                ChannelLogo(playable.radio.logo, playable.radio.name, Modifier.size(160.dp))
                Text(playable.radio.name, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        error.value?.let { e ->
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)).focusRequester(errorFocus),
                contentAlignment = Alignment.Center) {
                // The retry action's invoke is passed as a function reference; bumping attempt
                // rebuilds the player.
                FailureBlock(e, PlayerRetryAction(attempt)::invoke)
            }
        }
        if (options.value) {
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.8f)).padding(Theme.sideMargin),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Missing now or next programmes are dropped by listOfNotNull. For example, a
                // channel with only a current programme shows one line.
                val (title, lines) = when (playable) {
                    is Playable.Live -> playable.channel.name to listOfNotNull(
                        playable.channel.now?.let { "Maintenant · ${it.timeRange} · ${it.title}" },
                        playable.channel.next?.let { "Ensuite · ${it.timeRange} · ${it.title}" },
                    )
                    is Playable.RadioPlay -> playable.radio.name to listOf("Radio")
                    is Playable.Rec -> playable.recording.title to listOf(playable.recording.detail)
                }
                Text(title, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.SemiBold)
                lines.forEach { Text(it, color = Theme.secondaryText, fontSize = 20.sp) }
                Pill("Fermer", primary = true, focusRequester = closeFocus,
                    onClick = PlayerOptionsDismissAction(options)::invoke)
            }
        }
    }
}

/** L'écran reste allumé tant que le lecteur joue ou s'apprête à jouer. */
internal object PlayerScreenKeepAwake {
    /**
     * The screen stays on only while playWhenReady is set and the state is READY or BUFFERING. A
     * pause while READY, or IDLE or ENDED, turns it off.
     */
    fun keepAwake(view: View, player: ExoPlayer) {
        val state = player.playbackState
        view.keepScreenOn = player.playWhenReady &&
            (state == Player.STATE_READY || state == Player.STATE_BUFFERING)
    }
}
