/*
 * Runs the TV sign-in flow in Compose. LoginScreen keeps a mode string and shows one of three
 * panes: a welcome menu, device pairing, or email and password. Behind the panes it draws a faded
 * strip of channel logos, fetched once. Each pane makes its own TvClient calls inside a
 * LaunchedEffect and stores any caught TvException in local state, which it shows as a message and
 * an optional hint. Integer counters used as effect keys restart the network work: bumping attempt
 * asks for a new pairing code, and bumping submit sends the form.
 */
package com.velnerio.tv.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velnerio.tv.api.ShowcaseEntry
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException
import com.velnerio.tv.util.QR
import kotlinx.coroutines.delay

/**
 * Login screen: a row of channel logos at the top of the screen and, over a
 * darkening gradient, the pane for the current mode: the welcome menu, the
 * pairing code or the email and password form.
 */
@Composable
fun LoginScreen(initialMode: String? = null) {
    // Because remember has no key, initialMode is read only on first composition and later changes
    // to it are ignored. A null value opens the menu, and "code" or "password" opens that pane
    // directly.
    var mode by remember { mutableStateOf(initialMode ?: "menu") }
    // Starts empty, so the logo row is absent until the showcase call returns with at least one
    // channel.
    var channels by remember { mutableStateOf<List<ShowcaseEntry>>(emptyList()) }

    // Keyed on Unit, so the showcase is fetched once per entry into the screen. Any exception
    // leaves the list empty, which just hides the logo row instead of failing the screen.
    LaunchedEffect(Unit) {
        channels = try { TvClient.showcase().channels } catch (_: Exception) { emptyList() }
    }

    // Children are drawn in order: the logos, then the gradient over them, then the active pane on
    // top.
    Backdrop {
        // Channel logos behind the card.
        if (channels.isNotEmpty()) {
            // The 0.55 alpha fades the whole row, plaques included, so the logos read as
            // background.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 36.dp)
                    .alpha(0.55f),
                horizontalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Draws at most nine logos. A shorter list draws every entry, centred by the
                // spacedBy arrangement.
                for (entry in channels.take(9)) {
                    Box(
                        Modifier
                            .size(width = 120.dp, height = 70.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Theme.plaque),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The name doubles as the content description for accessibility services.
                        AsyncImage(
                            model = TvClient.url(entry.logo, true),
                            contentDescription = entry.name,
                            modifier = Modifier.size(width = 84.dp, height = 46.dp),
                        )
                    }
                }
            }
        }
        // Darken the screen from the logo band downward.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.60f),
                            Color.Black.copy(alpha = 0.95f),
                        ),
                        startY = 200f,
                    )
                )
        )
        // The side margin pads all four edges before the pane is centred in the remaining space.
        Box(
            Modifier
                .fillMaxSize()
                .padding(Theme.sideMargin),
            contentAlignment = Alignment.Center,
        ) {
            // Every branch gets callbacks that only rewrite mode. Any value other than "code" or
            // "password", including "menu", falls through to the welcome pane.
            when (mode) {
                "code" -> PairingPane(onBack = { mode = "menu" })
                "password" -> PasswordPane(onBack = { mode = "menu" })
                else -> WelcomePane(
                    onCode = { mode = "code" },
                    onPassword = { mode = "password" },
                )
            }
        }
    }
}

@Composable
private fun WelcomePane(onCode: () -> Unit, onPassword: () -> Unit) {
    // Attached to the first pill so the remote's focus starts on pairing by code.
    val first = remember { FocusRequester() }
    // requestFocus must run after the composition that attaches the requester, which is why it
    // sits in an effect rather than in the body.
    LaunchedEffect(Unit) { first.requestFocus() }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        BrandMark(52.dp)
        Spacer(Modifier.height(8.dp))
        Text("Votre télévision, partout.", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.SemiBold)
        Text(
            "TNT en direct · Replay · Enregistrements · Radio",
            color = Theme.secondaryText, fontSize = 20.sp,
        )
        Spacer(Modifier.height(18.dp))
        Pill(
            "Se connecter avec un code",
            primary = true,
            fontSize = Theme.menuText,
            focusRequester = first,
            onClick = onCode,
        )
        Pill("Avec mon mot de passe ZELVIO", fontSize = Theme.menuText, onClick = onPassword)
        Spacer(Modifier.height(10.dp))
        Text(
            "ZELVIO TV est comprise avec une fibre ZELVIO ou un forfait mobile à partir de 20 Go.",
            color = Theme.tertiaryText, fontSize = 16.sp, textAlign = TextAlign.Center,
        )
    }
}

/**
 * Device pairing: shows a short code and a QR code, then polls until the
 * pairing is confirmed from another device.
 */
@Composable
private fun PairingPane(onBack: () -> Unit) {
    // A null display means no code yet. The UI then shows a spinner, or only the error if one is
    // set.
    var display by remember { mutableStateOf<String?>(null) }
    var pairUrl by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<TvException?>(null) }
    // Bumped by the "Nouveau code" pill. Each change cancels any running effect below and starts a
    // new pairing from scratch.
    var attempt by remember { mutableIntStateOf(0) }
    val first = remember { FocusRequester() }
    LaunchedEffect(Unit) { first.requestFocus() }

    // All three fields are cleared first so a retry shows the spinner instead of the stale code or
    // error. The effect is cancelled with the pane, which stops polling when the user leaves.
    LaunchedEffect(attempt) {
        display = null
        pairUrl = null
        error = null
        try {
            val start = TvClient.pairStart()
            // Without a secret the pane cannot poll, so a missing one is treated as a failed
            // start.
            val secret = start.secret
                ?: throw TvException(TvException.Kind.LOGIN, "Réponse inattendue du serveur.")
            // Falls back to the raw code when the server sends no separate display form.
            display = start.display ?: start.code
            pairUrl = start.url
            // The server interval is in seconds and clamped before converting to milliseconds. For
            // example, null gives 3000 ms, 1 gives 2000 ms and 30 gives 10000 ms.
            val interval = (start.interval ?: 3).coerceIn(2, 10) * 1000L
            // Waits before each poll, so the first poll comes one interval after the code appears.
            // A pending result loops again, and any other result is handed to adopt.
            while (true) {
                delay(interval)
                val result = TvClient.pairPoll(secret)
                if (result.pending == true) continue
                // A null from adopt is reported as an unexpected server response. A non-null one
                // ends the loop and the effect.
                if (TvClient.adopt(result) == null) {
                    throw TvException(TvException.Kind.LOGIN, "Réponse inattendue du serveur.")
                }
                break
            }
        } catch (e: TvException) {
            // Only TvException is caught here. Storing it drives both the message text and the
            // appearance of the retry pill.
            error = e
        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        BrandMark(40.dp)
        Text("Connectez-vous depuis votre téléphone", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.SemiBold)
        Text(
            "Scannez le code, ou ouvrez my.zelvio.example/tv et saisissez les six caractères. " +
                "Compte Nebulo ou mot de passe ZELVIO, au choix.",
            color = Theme.secondaryText, fontSize = 18.sp, textAlign = TextAlign.Center,
            modifier = Modifier.width(760.dp),
        )

        // Copied into a local val because a delegated var cannot be smart-cast to non-null.
        val shownCode = display
        if (shownCode != null) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color.White.copy(alpha = 0.07f))
                    .padding(28.dp),
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keyed on pairUrl, so the 400-pixel bitmap is rebuilt only when the URL changes,
                // and never when there is no URL.
                val qr = remember(pairUrl) { pairUrl?.let { QR.bitmap(it, 400) } }
                if (qr != null) {
                    Image(
                        bitmap = qr.asImageBitmap(),
                        contentDescription = "Code QR d'appairage",
                        modifier = Modifier
                            .size(200.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .padding(10.dp),
                    )
                }
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("my.zelvio.example/tv", color = Theme.secondaryText, fontSize = 20.sp)
                    Text(
                        shownCode,
                        color = Color.White,
                        fontSize = 64.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 6.sp,
                    )
                    Text("Valable dix minutes.", color = Theme.tertiaryText, fontSize = 16.sp)
                }
            }
        } else if (error == null) {
            // Shown only while waiting for the first response. Once an error is set, the spinner
            // gives way to the message.
            CircularProgressIndicator(Modifier.padding(20.dp), color = Color.White)
        }

        error?.let { e ->
            Text(e.message ?: "", color = Color(0xFFFF6B6B), fontSize = 18.sp, textAlign = TextAlign.Center)
            // The hint line is skipped when empty so no blank gap appears.
            if (e.hint.isNotEmpty()) {
                Text(e.hint, color = Theme.secondaryText, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            if (error != null) {
                // Offered only after a failure. Incrementing attempt restarts the effect above.
                Pill("Nouveau code", primary = true, onClick = { attempt++ })
            }
            // Holds the initial focus in this pane, so pressing select straight away returns to
            // the menu.
            Pill("Autre façon de se connecter", focusRequester = first, onClick = onBack)
        }
    }
}

/**
 * Email and password login. When the account requires a TOTP code, the pane
 * switches to a second step asking for it.
 */
@Composable
private fun PasswordPane(onBack: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Kept separate from password so the second step starts with an empty field.
    var totpCode by remember { mutableStateOf("") }
    // Non-null once the server asks for a second factor. It switches the whole pane to the code
    // step, and later submits go to totp instead of login.
    var totpToken by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<TvException?>(null) }
    // Counts submits. Zero means nothing has been submitted, and each increment re-runs the
    // request effect.
    var submit by remember { mutableIntStateOf(0) }

    val first = remember { FocusRequester() }
    LaunchedEffect(Unit) { first.requestFocus() }

    LaunchedEffect(submit) {
        // The effect also runs on first composition with submit at 0, and this guard stops it from
        // sending an empty login then.
        if (submit == 0) return@LaunchedEffect
        busy = true
        error = null
        try {
            // The call is chosen by whether totpToken is set. Email is trimmed, but the password
            // is sent as typed because spaces may be part of it.
            val result = totpToken?.let { TvClient.totp(it, totpCode.trim()) }
                ?: TvClient.login(email.trim(), password)
            // Both conditions are required. A TOTP flag without a token falls through to adopt
            // like an ordinary result.
            if (result.requiresTOTP == true && result.totpToken != null) {
                totpToken = result.totpToken
            } else {
                TvClient.adopt(result)
                    ?: throw TvException(TvException.Kind.LOGIN, "Réponse inattendue du serveur.")
            }
        } catch (e: TvException) {
            error = e
        } finally {
            // Runs on success, failure and cancellation alike, so the button label never stays
            // stuck on "Connexion…".
            busy = false
        }
    }

    // Built once per composition and shared by every field, so the login and code steps look the
    // same.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        cursorColor = Color.White,
        focusedBorderColor = Color.White,
        unfocusedBorderColor = Theme.cardRaised,
        focusedLabelColor = Color.White,
        unfocusedLabelColor = Theme.secondaryText,
    )

    Column(
        Modifier.width(560.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        BrandMark(40.dp)
        Text(
            if (totpToken == null) "Compte ZELVIO" else "Code de validation",
            color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.SemiBold,
        )

        if (totpToken == null) {
            // The focus requester is attached only here, and the single focus request happens when
            // the pane opens, so focus lands on email.
            OutlinedTextField(
                value = email, onValueChange = { email = it },
                singleLine = true,
                label = { Text("Adresse e-mail") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(first),
                colors = fieldColors,
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it },
                singleLine = true,
                label = { Text("Mot de passe") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors,
            )
        } else {
            Text(
                "Le code à six chiffres de votre application d'authentification.",
                color = Theme.secondaryText, fontSize = 17.sp, textAlign = TextAlign.Center,
            )
            OutlinedTextField(
                value = totpCode,
                onValueChange = { totpCode = it.filter(Char::isDigit).take(6) },
                singleLine = true,
                label = { Text("Code à six chiffres") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors,
            )
        }

        // Errors from both steps appear in the same place. The error is cleared at the start of
        // each submit.
        error?.let { e ->
            Text(e.message ?: "", color = Color(0xFFFF6B6B), fontSize = 17.sp, textAlign = TextAlign.Center)
            if (e.hint.isNotEmpty()) {
                Text(e.hint, color = Theme.secondaryText, fontSize = 15.sp, textAlign = TextAlign.Center)
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Clicks while busy are ignored, so a second press cannot restart the effect and
            // cancel the request in flight.
            Pill(
                if (busy) "Connexion…" else "Se connecter",
                primary = true,
                onClick = { if (!busy) submit++ },
            )
            Pill("Retour", onClick = onBack)
        }
        Text(
            "Pas de mot de passe ? Un compte Nebulo se connecte avec un code, depuis le téléphone.",
            color = Theme.tertiaryText, fontSize = 15.sp, textAlign = TextAlign.Center,
        )
    }
}
