/*
 * Shows the profile picker for a TV app and, in its place, a form to create or edit a profile.
 * WhoScreen reads App.profiles as Compose state. While the creating or editing flag is set, it
 * draws ProfileForm instead of the picker, and the form's onDone clears both flags. Clicks are
 * handled by action objects that receive the MutableState holders themselves, so they change
 * screen state directly. Server calls from the form go through runProfileForm, which sets busy and
 * the error text around each call.
 */
package com.velnerio.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException
import com.velnerio.tv.data.App
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/// Écran "Qui regarde ?" — et, en mode gestion, création / édition / suppression de profil.
@Composable
fun WhoScreen() {
    // Both the State holder and its delegated value are kept, because ProfileItemClick and
    // RegionRowContent receive the holder rather than a snapshot of ui.
    val uiState = App.profiles.collectAsState(); val ui by uiState
    // The holder goes to ProfileItemClick; null means no edit form is open.
    val editingState = remember { mutableStateOf<Profile?>(null) }; var editing by editingState
    // The holder goes to StartCreateProfile; while it is true, the empty form is shown.
    val creatingState = remember { mutableStateOf(false) }; var creating by creatingState
    // Attached to the first profile button, or to the Add button when the list is empty, so the
    // effect below has a target.
    val firstFocus = remember { FocusRequester() }

    // Retour actif seulement si un profil est déjà choisi et qu'aucun formulaire n'est ouvert.
    BackHandler(enabled = ui.current != null && !creating && editing == null, onBack = CloseWhoAction)

    // The early return also takes the LaunchedEffect below out of composition. When the form
    // closes, the effect re-enters composition and runs again, putting focus back on the first
    // tile.
    if (creating || editing != null) {
        // Clearing both flags means either path, create or edit, returns to the picker.
        ProfileForm(profile = editing, onDone = { creating = false; editing = null })
        return
    }

    // The keys restart the effect when the profile count changes or manage mode flips, for example
    // going from 2 to 3 profiles after a create. requestFocus throws if the requester is not
    // attached to a node, such as when the list is empty and the Add button is hidden, so the call
    // is wrapped.
    LaunchedEffect(ui.list.size, ui.manage) {
        runCatching { firstFocus.requestFocus() }
    }

    Backdrop {
        Column(
            Modifier.fillMaxSize().padding(Theme.sideMargin),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            BrandMark(40.dp)
            Spacer(Modifier.height(26.dp))
            Text(if (ui.manage) "Gérer les profils" else "Qui regarde ?",
                color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(36.dp))

            // Les profils — en grand, comme une grille de choix.
            Row(horizontalArrangement = Arrangement.spacedBy(36.dp), verticalAlignment = Alignment.Top) {
                // Only index 0 gets firstFocus, so the requester is attached to a single node.
                ui.list.forEachIndexed { i, p ->
                    ProfileButton(p, manage = ui.manage,
                        requester = if (i == 0) firstFocus else null,
                        onClick = ProfileItemClick(p, uiState, editingState))
                }
                // The Add tile appears only below ui.max. For example, with a max of 5, a fifth
                // profile hides it.
                if (ui.list.size < ui.max) {
                    AddButton(requester = if (ui.list.isEmpty()) firstFocus else null,
                        onClick = StartCreateProfile(creatingState))
                }
            }

            Spacer(Modifier.height(40.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // This uses the same condition as the BackHandler above: leaving the picker only
                // makes sense once a profile is current.
                if (ui.current != null) {
                    Pill("Retour", fontSize = Theme.menuText, onClick = HideWhoAction)
                }
                // One pill both enters and leaves manage mode; its label and primary styling
                // follow ui.manage.
                Pill(if (ui.manage) "Terminé" else "Gérer les profils", primary = ui.manage,
                    fontSize = Theme.menuText, onClick = ToggleManageAction)
            }
        }
    }
}

/**
 * One profile tile, 190dp wide, with a 160dp avatar. Focus from the interaction source given to
 * tvPressable lights up the avatar and turns the name white. In manage mode, a translucent layer
 * with a pencil covers the avatar, using the same size and 43dp corners so it sits exactly on it.
 */
@Composable
private fun ProfileButton(profile: Profile, manage: Boolean, requester: FocusRequester?, onClick: () -> Unit) {
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    Column(
        Modifier.width(190.dp).tvPressable(src, onClick, requester = requester),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(contentAlignment = Alignment.Center) {
            ProfileAvatar(profile, size = 160.dp, focused = focused)
            if (manage) {
                Box(
                    Modifier.size(160.dp).clip(RoundedCornerShape(43.dp)).background(Color.Black.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center,
                ) { Text("✎", color = Color.White, fontSize = 52.sp) }
            }
        }
        Text(profile.name,
            color = if (focused) Color.White else Theme.secondaryText,
            fontSize = 24.sp, fontWeight = FontWeight.Medium,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Uses the same 190dp width and 160dp square as ProfileButton so it lines up in the row. On focus,
 * the border goes from 2dp at 30% white to 4dp at 90% white.
 */
@Composable
private fun AddButton(requester: FocusRequester?, onClick: () -> Unit) {
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    Column(
        Modifier.width(190.dp).tvPressable(src, onClick, requester = requester),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(
            Modifier.size(160.dp).clip(RoundedCornerShape(43.dp))
                .background(Color.White.copy(alpha = 0.06f))
                .border(if (focused) 4.dp else 2.dp, Color.White.copy(alpha = if (focused) 0.9f else 0.3f), RoundedCornerShape(43.dp)),
            contentAlignment = Alignment.Center,
        ) { Text("+", color = if (focused) Color.White else Theme.secondaryText, fontSize = 64.sp) }
        Text("Ajouter", color = if (focused) Color.White else Theme.secondaryText,
            fontSize = 24.sp, fontWeight = FontWeight.Medium)
    }
}

/// Création ou édition d'un profil — nom, couleur, enfant, région et numéros personnalisés.
@Composable
fun ProfileForm(profile: Profile?, onDone: () -> Unit) {
    // The form reads the same App.profiles state for the palette, the regions and the profile
    // count. Each field is a MutableState handed to the action objects, which read and write it
    // when clicked.
    val uiState = App.profiles.collectAsState(); val ui by uiState
    val scope = rememberCoroutineScope()

    // The fields are seeded once from profile; remember has no key, so a different profile passed
    // later would not reseed them.
    val name = remember { mutableStateOf(profile?.name ?: "") }
    val color = remember {
        // The choice order is the profile's own color, then the first palette color no existing
        // profile uses, then the first palette color, then "violet". Example: with palette [a, b,
        // c] and profiles using a and c, the result is b; with all three taken, it is a.
        mutableStateOf(profile?.color ?: ui.colors.firstOrNull { c -> c !in ui.list.map { it.color }.toSet() } ?: ui.colors.firstOrNull() ?: "violet")
    }
    val kid = remember { mutableStateOf(profile?.kid ?: false) }
    val region = remember { mutableStateOf(profile?.prefs?.region ?: "") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    val confirmDelete = remember { mutableStateOf(false) }
    val nameFocus = remember { FocusRequester() }

    // Le profil tel que le serveur l'a renvoyé en dernier ; les numéros affichés en viennent.
    val live = remember { mutableStateOf(profile) }

    // Noms des chaînes par identifiant, pour afficher les numéros personnalisés.
    var noms by remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Back closes the form without saving, like Annuler; WhoScreen's own handler is disabled while
    // the form is open.
    BackHandler { onDone() }

    // Runs once on entry. The channel list is fetched only when the profile already has custom
    // numbers, and a failed fetch leaves an empty map, so rows fall back to the id.
    LaunchedEffect(Unit) {
        runCatching { nameFocus.requestFocus() }
        profile?.prefs?.numbers?.takeIf { it.isNotEmpty() }?.let {
            noms = runCatching { TvClient.channels(null).channels.associate { c -> c.id to c.name } }.getOrDefault(emptyMap())
        }
    }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Color.White, unfocusedBorderColor = Theme.cardRaised,
        focusedLabelColor = Color.White, unfocusedLabelColor = Theme.secondaryText,
        cursorColor = Color.White,
    )

    Backdrop {
        // The content scrolls because the region row, the number rows and the delete confirmation
        // can exceed the screen height.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 160.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Text(if (profile == null) "Nouveau profil" else "Modifier le profil",
                color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.SemiBold)

            // Nom + aperçu de l'avatar.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                // This preview profile is rebuilt on each recomposition, so it follows edits to
                // name, color and kid; a blank name shows as "?".
                ProfileAvatar(Profile("apercu", name.value.ifBlank { "?" }, color.value, kid.value), size = 72.dp)
                OutlinedTextField(value = name.value, onValueChange = ProfileNameInput(name),
                    singleLine = true, label = { Text("Votre nom", color = Theme.tertiaryText) },
                    modifier = Modifier.fillMaxWidth().focusRequester(nameFocus), colors = fieldColors)
            }

            // Couleur d'avatar.
            Text("Couleur", color = Theme.secondaryText, fontSize = 18.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Each palette color becomes a focusable swatch; clicking it sets color through
                // SelectColorAction.
                ui.colors.forEach { c ->
                    val s = remember { MutableInteractionSource() }
                    val f by s.collectIsFocusedAsState()
                    Box(
                        Modifier.size(44.dp).clip(CircleShape).background(Theme.profileTint(c))
                            .border(if (f) 4.dp else if (color.value == c) 3.dp else 0.dp,
                                if (f) Color.White else Color.White.copy(alpha = 0.8f), CircleShape)
                            .tvPressable(s, SelectColorAction(c, color)),
                    ) {
                        // The check mark appears only on the selected color, tinted with
                        // profileText for contrast.
                        if (color.value == c) Text("✓", modifier = Modifier.align(Alignment.Center),
                            color = Theme.profileText(c), fontSize = 20.sp)
                    }
                }
            }

            // Profil enfant.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Pill(if (kid.value) "Profil enfant : oui" else "Profil enfant : non", selected = kid.value, onClick = ToggleKidAction(kid))
                Text("Réservé aux programmes jeunesse : ni replay, ni enregistrements, ni chaînes hors des univers jeunesse.",
                    color = Theme.tertiaryText, fontSize = 15.sp, modifier = Modifier.weight(1f))
            }

            // Région France 3 du profil.
            if (ui.regions.isNotEmpty()) {
                Text("France 3 de ma région, sur le ${ui.regionNumber}", color = Theme.secondaryText, fontSize = 18.sp)
                // RegionRowContent receives the state holder and the region holder, so a choice
                // there updates region, which is read on save.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), content = RegionRowContent(uiState, region))
                Text("L'antenne choisie prend le ${ui.regionNumber} ; celle qui y était prend le numéro libéré.",
                    color = Theme.tertiaryText, fontSize = 15.sp)
            }

            // Numéros personnalisés — lus et retirés ici, posés depuis la grille.
            val numbers = live.value?.prefs?.numbers.orEmpty()
            // Because this reads live rather than profile, a row disappears once
            // RemoveProfileAction updates live; when the last one goes, the hint text replaces the
            // list.
            if (numbers.isNotEmpty()) {
                Text("Numéros personnalisés", color = Theme.secondaryText, fontSize = 18.sp)
                numbers.entries.sortedWith(EntryValueComparator()).forEach { (channelId, number) ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text("$number", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.width(60.dp))
                        // Without a known name, the id is cut after its first ':', for example
                        // "src:42" gives "42"; an id with no ':' is shown whole.
                        Text(noms[channelId] ?: channelId.substringAfter(':'), color = Color.White, fontSize = 18.sp,
                            modifier = Modifier.weight(1f))
                        Pill("Retirer", fontSize = 15, onClick = RemoveProfileAction(live, channelId, scope, busy, err))
                    }
                }
            } else {
                Text("Depuis la grille, un appui long sur une chaîne (ou la touche Menu) la met sur le numéro de votre choix, pour ce profil.",
                    color = Theme.tertiaryText, fontSize = 15.sp)
            }

            // The message shows only when non-empty; runProfileForm clears it at the start of each
            // call.
            err.value.takeIf { it.isNotEmpty() }?.let { Text(it, color = Color(0xFFFF6B6B), fontSize = 17.sp) }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // ProfileSaveClick receives every field holder plus onDone, so it can send the
                // edited values and close the form.
                Pill(if (profile == null) "Créer le profil" else "Enregistrer", primary = true,
                    onClick = ProfileSaveClick(busy, name, profile, onDone, region, color, kid, scope, err))
                Pill("Annuler", onClick = onDone)
                // Deleting is offered only when editing and when more than one profile exists, so
                // this screen cannot remove the last one.
                if (profile != null && ui.list.size > 1) {
                    Spacer(Modifier.weight(1f))
                    // Deletion takes two steps: Supprimer only reveals the warning and the confirm
                    // pill.
                    if (!confirmDelete.value) {
                        Pill("Supprimer", onClick = ShowDeleteConfirm(confirmDelete))
                    } else {
                        Text("Ses favoris et ses numéros seront perdus.", color = Theme.secondaryText, fontSize = 15.sp)
                        // DeleteProfileConfirm runs with the same scope, busy and err holders as
                        // the other server actions.
                        Pill("Confirmer la suppression", primary = true, onClick = DeleteProfileConfirm(profile, onDone, scope, busy, err))
                        Pill("Garder", onClick = HideDeleteConfirm(confirmDelete))
                    }
                }
            }
        }
    }
}

// Exécute une action serveur du formulaire : occupé pendant l'appel, message en cas d'erreur.
internal fun runProfileForm(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    block: suspend () -> Unit,
) {
    // The scope comes from rememberCoroutineScope in the form, so the launched call is tied to the
    // form's composition.
    scope.launch {
        // The old error is cleared before the call, so a retry that succeeds leaves no stale
        // message.
        busy.value = true; error.value = ""
        // A TvException message is shown as-is; any other exception is replaced by the message of
        // TvException.unreachable(). A null message becomes empty, which hides the text, and
        // finally resets busy on both success and failure.
        try { block() }
        catch (e: TvException) { error.value = e.message ?: "" }
        catch (e: Exception) { error.value = TvException.unreachable().message ?: "" }
        finally { busy.value = false }
    }
}
