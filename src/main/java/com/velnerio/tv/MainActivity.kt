package com.velnerio.tv

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.velnerio.tv.api.Session
import com.velnerio.tv.data.App
import com.velnerio.tv.data.Prefs
import com.velnerio.tv.data.Univers
import com.velnerio.tv.ui.Backdrop
import com.velnerio.tv.ui.HomeScreen
import com.velnerio.tv.ui.Ink
import com.velnerio.tv.ui.LoginScreen
import com.velnerio.tv.ui.MessageBlock
import com.velnerio.tv.ui.Playable
import com.velnerio.tv.ui.PlayerScreen
import com.velnerio.tv.ui.SettingsScreen
import com.velnerio.tv.ui.SplashScreen
import com.velnerio.tv.ui.WhoScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /** Counts the deep links signed in with, so that Root reads a later link's autoplay. */
    private var links by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink(intent)
        // Cold start with an autoplay deep link skips the splash: go straight to a
        // full-black frame (the player binds there) and let the live channel appear
        // and play on its own. A launch without autoplay still shows the logo, once.
        val hasAutoplay = intent.data?.getQueryParameter("autoplay") != null
        val showSplash = savedInstanceState == null && !hasAutoplay && !splashPlayed
        if (hasAutoplay) splashPlayed = true // never gate a later recreation
        setContent {
            CompositionLocalProvider(LocalContentColor provides Ink) {
                // Black backdrop the whole time: splash and autoplay boot use it, and
                // Root paints the same under its loading/content screens.
                Box(Modifier.fillMaxSize().background(Backdrop)) {
                    var splash by remember { mutableStateOf(showSplash) }
                    if (splash) {
                        SplashScreen {
                            splashPlayed = true
                            splash = false
                        }
                    } else {
                        val autoplayNumber = remember(links) {
                            intent.data?.getQueryParameter("autoplay")?.toIntOrNull() ?: 0
                        }
                        val loginMode = remember {
                            intent.data?.getQueryParameter("login")?.lowercase().orEmpty()
                        }
                        // Home opens on whatever universe the user last watched.
                        val lastUnivers = remember {
                            Prefs(this@MainActivity).get().univers?.let { slug ->
                                Univers.entries.firstOrNull { it.slug == slug }
                            }
                        }
                        Root(autoplayNumber, loginMode, lastUnivers, links)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink(intent)
    }

    /** `meowantv://app?token=JWT` → save + route with that token. */
    private fun handleDeepLink(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme != "meowantv") return
        val token = data.getQueryParameter("token") ?: return
        CoroutineScope(Dispatchers.Main).launch {
            App.loginWithToken(Session(token, 0, ""))
            links++
            val n = data.getQueryParameter("autoplay")
            toast(if (n != null) "Lecture de la chaîne $n…" else "Connecté.")
        }
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}

private var splashPlayed = false // tolerate activity recreation, without persisting

@Composable
private fun Root(autoplayNumber: Int, loginMode: String, initialUnivers: Univers?, link: Int) {
    val session by App.session.collectAsState()
    val profiles by App.profiles.collectAsState()
    var screen by remember { mutableStateOf<Screen>(Screen.Home) }
    var autoplayed by remember(link) { mutableStateOf(false) }

    // No token at all: the login screen comes first.
    if (session == null) { LoginScreen(loginMode); return }

    // Each new token reloads the profiles; the home only composes once they are ready.
    LaunchedEffect(session?.token) {
        screen = Screen.Home
        App.loadProfiles()
    }
    when (val phase = profiles.phase) {
        App.ProfilePhase.Idle,
        App.ProfilePhase.Loading -> { Backdrop {}; return }
        is App.ProfilePhase.Failed -> {
            Backdrop {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    MessageBlock(phase.error.message ?: "Profils indisponibles", phase.error.hint) {}
                }
            }
            return
        }
        App.ProfilePhase.Choose -> { WhoScreen(); return }
        App.ProfilePhase.Ready -> Unit
    }
    if (profiles.showWho) { WhoScreen(); return }

    // ZAPPAGE DIRECT par numéro (deep link `?autoplay=<n>`) : on n'ouvre le direct qu'une
    // fois le bouquet réellement chargé, pour résoudre le numéro. Déclenché dans un effet
    // (pas dans la composition).
    val bouquet by App.bouquet.collectAsState()
    LaunchedEffect(bouquet.channels.size, link) {
        if (autoplayNumber > 0 && !autoplayed) {
            val ch = bouquet.zapOrder.firstOrNull { it.number == autoplayNumber }
            if (ch != null) { autoplayed = true; screen = Screen.Play(Playable.Live(ch)) }
        }
    }

    when (val s = screen) {
        Screen.Home -> HomeScreen(
            onPlay = { screen = Screen.Play(it) },
            onSettings = { screen = Screen.Settings },
            initialUnivers = initialUnivers,
        )
        Screen.Settings -> SettingsScreen(onClose = { screen = Screen.Home })
        is Screen.Play -> PlayerScreen(playable = s.what, onClose = { screen = Screen.Home })
    }
}
