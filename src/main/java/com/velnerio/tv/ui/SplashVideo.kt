/*
 * Plays a muted video bundled with the app full screen on a black background, then fades it out
 * and calls onDone. The skip flag, the end of playback, a player error and a 6 s timer all only
 * set the shared `leaving` state. One effect keyed on that state runs the fade and then calls
 * onDone. The player is built once, drawn through a TextureView and released when the composable
 * leaves. SplashScreen routes any remote key into skip.
 */
package com.velnerio.tv.ui

import android.view.TextureView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.focusable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.velnerio.tv.R
import kotlinx.coroutines.delay

/**
 * Splash vidéo : joue `res/raw/splash` en plein écran, puis appelle [onDone]
 * quand la vidéo se termine, échoue, ou au bout de 6 s (filet de
 * sécurité). Fond noir, fondu de sortie. [skip] passe la vidéo.
 */
@Composable
fun SplashVideo(skip: Boolean, onDone: () -> Unit) {
    val context = LocalContext.current
    // Only ever goes from false to true, so extra triggers leave the key unchanged and the fade
    // effect is not restarted.
    var leaving by remember { mutableStateOf(false) }

    // Keyed on skip, so a later change to true relaunches it; a false value never resets leaving.
    LaunchedEffect(skip) { if (skip) leaving = true }

    val alpha = remember { Animatable(1f) }

    // remember keeps one player across recompositions; the DisposableEffect below owns its
    // release.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            volume = 0f
            repeatMode = Player.REPEAT_MODE_OFF
            setMediaItem(
                MediaItem.fromUri("android.resource://${context.packageName}/${R.raw.splash}")
            )
            prepare()
            playWhenReady = true
        }
    }

    // Keyed on the remembered player, so the listener is attached once; on dispose it is removed
    // before the player is released.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // fin naturelle -> on enchaîne
                if (state == Player.STATE_ENDED) leaving = true
            }
            override fun onPlayerError(error: PlaybackException) {
                // vidéo illisible -> on n'empêche pas l'app d'exister
                leaving = true
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // filet de sécurité : jamais coincé sur le splash
    LaunchedEffect(Unit) {
        // If playback already ended, leaving is already true and this assignment changes nothing.
        delay(6000)
        leaving = true
    }

    LaunchedEffect(leaving) {
        if (leaving) {
            // animateTo suspends for the whole 350 ms, so onDone runs only once the box is fully
            // transparent; if the composable leaves mid-fade, the coroutine is cancelled and
            // onDone is skipped.
            alpha.animateTo(0f, animationSpec = tween(350))
            onDone()
        }
    }

    // alpha comes before background, so the black fill fades together with the video.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha.value)
            .background(Color.Black),
    ) {
        AndroidView(
            factory = { ctx ->
                TextureView(ctx).also { player.setVideoTextureView(it) }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** Le splash de l'app : une touche de la télécommande le passe ([SplashVideo] et son `skip`). */
@Composable
fun SplashScreen(onDone: () -> Unit) {
    var skip by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // The handler returns true for every key event, consuming it; focusable plus the requested
    // focus let the box receive keys.
    Box(Modifier.fillMaxSize().focusRequester(focus).onKeyEvent { skip = true; true }.focusable()) {
        SplashVideo(skip, onDone)
    }
}
