/*
 * Builds the settings screen as one scrolling column that reads account, profile, server, lineup
 * and recording state from shared flows, collected so the screen recomposes whenever any of them
 * changes. The server address is copied into a local editable field, and only the validate button
 * writes it back through TvClient and reloads data with App.loadAll before closing. Profile
 * buttons and logout call into App, while leaving the screen goes through the onClose callback
 * supplied by the caller. Two private helpers, Section and Line, give headings and label/value
 * rows one shared look.
 */
package com.velnerio.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.data.App

/**
 * Réglages : compte, profil, serveur, bouquet et enregistrements.
 *
 * La modification de l'adresse du serveur est locale à l'écran : elle ne
 * devient l'adresse utilisée qu'à la validation.
 */
@Composable
fun SettingsScreen(onClose: () -> Unit) {
    val session by App.session.collectAsState()
    val profiles by App.profiles.collectAsState()
    val bouquet by App.bouquet.collectAsState()
    val radios by App.radios.collectAsState()
    val replay by App.replay.collectAsState()
    val recorder by App.recordings.collectAsState()
    val serverAddress by TvClient.baseUrl.collectAsState()

    // remember has no key, so the field takes serverAddress only on first composition; later
    // changes to baseUrl while the screen is open do not overwrite what the user is typing.
    var address by remember { mutableStateOf(serverAddress) }
    val firstFocus = remember { FocusRequester() }

    // Keyed on Unit, so focus is requested once on entry, targeting the profile-switch pill below.
    // requestFocus can throw when the requester is not yet attached to a node, and a failure here
    // only leaves focus unset.
    LaunchedEffect(Unit) {
        try {
            firstFocus.requestFocus()
        } catch (e: Exception) {
        }
    }

    // Back calls onClose without applying the edited address, so unsaved edits to the field are
    // dropped.
    BackHandler { onClose() }

    Backdrop {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 160.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Réglages", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.SemiBold)

            // --- Compte --------------------------------------------------
            Section("Compte LUMIO")
            // Without a session the account rows are skipped and only the note below is shown. An
            // empty reasons list shows the verified-access line; otherwise each reason gets its
            // own line instead.
            session?.let { s ->
                Line("Compte", s.clientName)
                if (s.reasons.isEmpty()) {
                    Text("Accès vérifié par la passerelle.", color = Theme.secondaryText, fontSize = 17.sp)
                }
                s.reasons.forEach { Text(it, color = Theme.secondaryText, fontSize = 17.sp) }
            }
            Text(
                "LUMIO TV est comprise avec une fibre LUMIO ou un forfait mobile à partir de 20 Go.",
                color = Theme.tertiaryText, fontSize = 15.sp
            )

            // --- Profil --------------------------------------------------
            Section("Profil")
            // Nothing is drawn when there is no current profile; a kid profile gets the " ·
            // enfant" suffix after its name.
            profiles.current?.let { current ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ProfileAvatar(current, 44.dp)
                    Text(
                        current.name + if (current.kid) " · enfant" else "",
                        color = Color.White,
                        fontSize = 20.sp
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // firstFocus is attached here, making this pill the initial focus target. Both
                // pills call App.showWho and then close: false for switching, true for managing.
                Pill("Changer de profil", focusRequester = firstFocus,
                    onClick = { App.showWho(false); onClose() })
                Pill("Gérer les profils", onClick = { App.showWho(true); onClose() })
            }
            // The plural "s" is added only above one, so 0 gives "0 profil", 1 gives "1 profil"
            // and 3 gives "3 profils".
            Text(
                "${profiles.list.size} profil${if (profiles.list.size > 1) "s" else ""} sur ${profiles.max}. " +
                    "Chacun a ses favoris et ses numéros de chaînes, partagés avec tv.lumio.example.",
                color = Theme.tertiaryText, fontSize = 15.sp
            )

            // --- Serveur -------------------------------------------------
            Section("Serveur LUMIO TV")
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Adresse du serveur") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = Color.White,
                    unfocusedBorderColor = Theme.cardRaised,
                    focusedLabelColor = Color.White,
                    unfocusedLabelColor = Theme.secondaryText
                )
            )
            Text(
                "L'adresse par défaut fonctionne partout, y compris en 4G. À ne changer que pour viser une autre passerelle.",
                color = Theme.tertiaryText, fontSize = 15.sp
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The address is trimmed first, so an empty entry, or the current address with
                // extra spaces, changes nothing and only closes. setBaseUrl runs before loadAll so
                // the reload targets the new address.
                Pill("Valider", primary = true, onClick = {
                    val next = address.trim()
                    if (next.isNotEmpty() && next != serverAddress) {
                        TvClient.setBaseUrl(next)
                        App.loadAll()
                    }
                    onClose()
                })
                // Only resets the local field to the default; it takes effect only after Valider.
                Pill("Rétablir l'adresse par défaut", onClick = {
                    address = TvClient.DEFAULT_BASE
                })
            }

            // --- Bouquet -------------------------------------------------
            Section("Bouquet")
            Line("Chaînes", bouquet.channels.size.toString())
            Line("Radios", radios.radios.size.toString())
            Line("Replay", replay.channels.size.toString() + " chaînes")
            // The branch order matters: an enabled source shows its count (12 gives "12 chaînes"),
            // even if its key is "tnt". A disabled "tnt" shows "à venir", and any other disabled
            // source shows "désactivée".
            bouquet.sources.forEach { source ->
                val state = when {
                    source.enabled -> source.channels.toString() + " chaînes"
                    source.key == "tnt" -> "à venir"
                    else -> "désactivée"
                }
                Line(source.label, state)
            }

            // --- Enregistrements -----------------------------------------
            Section("Enregistrements")
            Line("Enregistrés", recorder.finished.size.toString())
            Line("Programmés", recorder.upcoming.size.toString())
            // The disk row appears only when both dvr and its freeText are non-null.
            recorder.dvr?.freeText?.let { Line("Disque", it) }

            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Pill("Fermer", onClick = onClose)
                // Unlike the other actions, logout does not call onClose here.
                Pill("Se déconnecter", onClick = { App.logout() })
            }
            Text(
                "LUMIO TV pour Android TV 1.15.0",
                color = Theme.tertiaryText, fontSize = 13.sp
            )
        }
    }
}

/**
 * The 8 dp spacer adds to the column's 14 dp spacing, giving each heading extra space above it;
 * the title is shown uppercased.
 */
@Composable
private fun Section(title: String) {
    Spacer(Modifier.height(8.dp))
    Text(
        title.uppercase(),
        color = Theme.secondaryText,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp
    )
}

/**
 * fillMaxWidth with SpaceBetween pins the label to the left edge and the value to the right edge
 * of the row.
 */
@Composable
private fun Line(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = Color.White, fontSize = 18.sp)
        Text(value, color = Theme.secondaryText, fontSize = 18.sp)
    }
}
