/*
 * Home screen that shows, for the current profile, a top bar of univers pills and the grid of the
 * univers in view, with at most one option window over it. It reads the profile, bouquet,
 * recordings and notice flows from App, and restores the univers from Prefs. Each window is a
 * nullable MutableState. One priority order decides which window is drawn, what Back closes and
 * where focus goes. The grids and pills reach that state through helper objects built here. The
 * number prompt saves through submitNumber, inside runProfileForm with its own busy and error
 * states.
 */
package com.velnerio.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.Recording
import com.velnerio.tv.api.ReplayChannel
import com.velnerio.tv.data.App
import com.velnerio.tv.data.Load
import com.velnerio.tv.data.Prefs
import com.velnerio.tv.data.Univers
import com.velnerio.tv.util.ReplayOpener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/// Accueil : univers Chaînes / Radio / Replay / Enregistrements, et leurs fenêtres d'options.
@Composable
fun HomeScreen(onPlay: (Playable) -> Unit, onSettings: () -> Unit, initialUnivers: Univers?) {
    val context = LocalContext.current
    val profiles by App.profiles.collectAsState()
    // Bouquet and recordings stay as State objects rather than delegated values, because
    // BouquetSelectionsRow and channelsGridItems are handed the State itself.
    val bouquet = App.bouquet.collectAsState()
    val recordings = App.recordings.collectAsState()
    val notice by App.notice.collectAsState()

    // The home leaves the composition while something plays: it comes back on the last univers
    // saved, the launch one failing that.
    val univers = remember {
        // Read only when this remember first runs, so later Prefs writes don't move the screen. A
        // missing or unknown saved slug finds no entry: for example, a null on first launch falls
        // to initialUnivers, then to CHAINES.
        val saved = Prefs(context).get().univers
        mutableStateOf(Univers.entries.firstOrNull { it.slug == saved } ?: initialUnivers ?: Univers.CHAINES)
    }
    // A non-null value means that window is open, and the Channel or Recording it holds is what
    // the window acts on.
    val options = remember { mutableStateOf<Channel?>(null) }
    val numberFor = remember { mutableStateOf<Channel?>(null) }
    val enVeille = remember { mutableStateOf<Channel?>(null) }
    val recOptions = remember { mutableStateOf<Recording?>(null) }
    val replayFailure = remember { mutableStateOf<ReplayOpener.Failure?>(null) }
    // topFocus is attached only to the pill of the shown univers; sheetFocus is attached to the
    // actions column of whichever Sheet is drawn.
    val topFocus = remember { FocusRequester() }
    val sheetFocus = remember { FocusRequester() }

    // Un profil enfant n'a ni replay ni enregistrements.
    val kid = profiles.isKid
    // For a kid this keeps CHAINES and RADIO, in entry order.
    val allowed = Univers.entries.filter { !kid || it == Univers.CHAINES || it == Univers.RADIO }
    // Only the display falls back; univers.value is left alone. A saved REPLAY is shown as CHAINES
    // to a kid, but it still reopens for an adult profile, because the effect below saves
    // univers.value and not shown.
    val shown = if (univers.value in allowed) univers.value else Univers.CHAINES

    // Each change is saved, so MainActivity reopens the same univers.
    LaunchedEffect(univers.value) { Prefs(context).setUnivers(univers.value) }

    // One window at a time, the failure dialog on top; Back closes the one shown.
    val close: (() -> Unit)? = when {
        // This order must match the one in the `when` that draws the windows, so that Back clears
        // the same window that is on screen.
        replayFailure.value != null -> ClearReplayFailureAction(replayFailure)
        numberFor.value != null -> ClearNumberFor(numberFor)
        options.value != null -> ClearChannelOptions(options)
        enVeille.value != null -> ClearEnVeille(enVeille)
        recOptions.value != null -> ClearRecordingOptions(recOptions)
        else -> null
    }
    // With nothing open the handler is disabled, and Back goes to the dispatcher's other
    // callbacks.
    BackHandler(enabled = close != null) { close?.invoke() }

    // Focus goes into each window as it opens, and back to the univers pill once none is open; a
    // window opened by a held centre key waits for its release, which stays on the tile.
    // `requestFocus` throws when the requester is not attached yet, hence `runCatching`.
    val held = remember { mutableStateOf(false) }
    // The list compares element by element, so the effect restarts on any change of window. That
    // includes going straight from the options window to the number prompt, which sends focus into
    // the new sheet.
    val sheetKey = listOf(replayFailure.value, numberFor.value, options.value, enVeille.value, recOptions.value)
    LaunchedEffect(sheetKey) {
        // `first` returns at once if nothing is held; otherwise it suspends until `held`, fed by
        // confirmHeld on the root column, turns false.
        snapshotFlow { held.value }.first { !it }
        runCatching { if (close == null) topFocus.requestFocus() else sheetFocus.requestFocus() }
    }

    // Les notices (enregistrement, suppression…) restent quelques secondes, comptées sur le fil
    // principal de l'app, comme ses chargements, plutôt que sur l'horloge des images.
    LaunchedEffect(notice) {
        // A new notice arriving before the four seconds are up cancels this run and starts over,
        // so each notice gets the full delay before App.clearNotice.
        if (notice != null) { withContext(Dispatchers.Main) { delay(4_000) }; App.clearNotice() }
    }

    Backdrop {
        Column(Modifier.fillMaxSize().confirmHeld(held).padding(horizontal = Theme.sideMargin, vertical = 28.dp)) {
            // Sized to hold on a 960 dp wide screen: brand, four univers, settings and avatar.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BrandMark(24.dp)
                // Pills are drawn only for allowed univers, and only the shown one carries
                // topFocus, which is where focus returns when the last window closes.
                allowed.forEach { u ->
                    Pill(u.title, selected = u == shown, fontSize = 15,
                        focusRequester = if (u == shown) topFocus else null,
                        onClick = selectUnivers(univers, u))
                }
                Spacer(Modifier.weight(1f))
                Pill("Réglages", fontSize = 15, onClick = onSettings)
                // The avatar appears only when a current profile exists; its interaction source
                // reports focus, which ProfileAvatar uses to draw itself focused.
                profiles.current?.let { p ->
                    val src = remember { MutableInteractionSource() }
                    val focused by src.collectIsFocusedAsState()
                    ProfileAvatar(p, size = 40.dp, focused = focused,
                        modifier = Modifier.semantics { contentDescription = "Changer de profil" }
                            .tvPressable(src, showWhoOff))
                }
            }
            Spacer(Modifier.height(24.dp))
            // This switches on shown, not univers.value, so a kid profile never composes the
            // replay or recordings grids.
            when (shown) {
                // The favourites row and the grid are composed only once the bouquet is Ready;
                // Channels handles loading and failure.
                Univers.CHAINES -> Channels(bouquet.value.state) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), content = BouquetSelectionsRow(bouquet))
                    Spacer(Modifier.height(20.dp))
                    TileGrid {
                        // The tile handler built from onPlay and enVeille, the one built from
                        // options, and the bouquet and recordings states are the grid's links back
                        // to this screen.
                        channelsGridItems(bouquet.value.grid, ChannelClickHandler(onPlay, enVeille),
                            ChannelPicked(options), bouquet, recordings)
                    }
                }
                Univers.RADIO -> RadioGrid(onPlay)
                // Replay tiles open the broadcaster's app through ReplayPicked; what could not be
                // opened lands in replayFailure, which is drawn above every other window.
                Univers.REPLAY -> ReplayGrid(ReplayPicked(context, replayFailure))
                Univers.ENREGISTREMENTS -> RecordingsGrid(recordings.value, onPlay, recOptions)
            }
        }

        // Les fenêtres, par-dessus la grille.
        val failure = replayFailure.value
        // Each State is read once into a local, so the branches below can smart-cast it to
        // non-null.
        val numberChannel = numberFor.value
        val optionsChannel = options.value
        val veille = enVeille.value
        val rec = recOptions.value
        when {
            failure != null -> Sheet(failure.title, failure.detail, sheetFocus) {
                ReplayFailureDialog(replayFailure)()
            }
            // With no current profile nothing is drawn, yet numberFor stays set. Back still clears
            // it, and the focus request finds no attached requester, which runCatching absorbs.
            numberChannel != null -> profiles.current?.let { p -> NumberPrompt(numberChannel, p, numberFor, sheetFocus) }
            // The subtitle is the current programme's title, or empty when the channel has none.
            optionsChannel != null -> Sheet(optionsChannel.name, optionsChannel.now?.title ?: "", sheetFocus) {
                // The same closing action is handed to each action pill, so acting also closes
                // this window.
                val done = ClearChannelOptions(options)
                // The label follows the bouquet's favourites set at each recomposition, so it
                // reads correctly as soon as the favourite is toggled.
                Pill(if (optionsChannel.id in bouquet.value.favourites) "Retirer des favoris" else "Ajouter aux favoris",
                    primary = true, onClick = FavouriteToggleAction(optionsChannel, done))
                // The recording actions need a recordable channel and a non-kid profile, which
                // matches kids having no recordings univers.
                if (optionsChannel.isRecordable && !kid) {
                    Pill("Enregistrer maintenant", onClick = RecordNowAction(optionsChannel, done))
                    Pill("Enregistrer le programme suivant", onClick = RecordNextAction(optionsChannel, done))
                    Pill("Enregistrer 2 minutes", onClick = RecordTwoMinutesAction(optionsChannel, done))
                }
                // It receives both numberFor and options. Since numberFor comes first in the
                // priority order, the prompt is drawn even while options is still set.
                Pill("Numéro personnalisé", onClick = SelectChannelNumber(optionsChannel, numberFor, options))
                Pill("Fermer", onClick = done)
            }
            veille != null -> Sheet("${veille.name} est en veille",
                "Cette chaîne n'est pas diffusée en direct pour le moment.", sheetFocus) {
                // Kids get no replay: only Fermer then.
                val entry = if (kid) null else App.replay.value.channels.firstOrNull { it.id == veille.replayId }
                // The entry is also null for an adult when no replay channel has the same id as
                // veille.replayId. App.replay is read here as a plain value, not collected, so
                // this sheet does not recompose by itself when the replay list changes.
                ReplayButtons(entry, context, enVeille, replayFailure)
            }
            // A blank recording title falls back to the channel name, as on the recording tile.
            rec != null -> Sheet(rec.title.ifBlank { rec.channelName }, rec.detail, sheetFocus) {
                RecordingOptions(rec, onPlay, recOptions)()
            }
        }

        // The notice is drawn last in the Box, so it sits over the grid and any window, in the
        // bottom-right corner.
        notice?.let { n ->
            Column(
                Modifier.align(Alignment.BottomEnd).padding(Theme.sideMargin)
                    .clip(RoundedCornerShape(14.dp)).background(Theme.cardRaised)
                    .padding(horizontal = 22.dp, vertical = 14.dp),
            ) {
                Text(n.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                n.detail?.let { Text(it, color = Theme.secondaryText, fontSize = 16.sp) }
            }
        }
    }
}

/// Pose (ou retire, avec null) le numéro personnalisé de la chaîne pour le profil courant, puis ferme.
internal fun submitNumber(
    scope: CoroutineScope,
    error: MutableState<String>,
    c: Channel,
    @Suppress("UNUSED_PARAMETER") p: Profile,
    onClose: () -> Unit,
    busy: MutableState<Boolean>,
    number: Int?,
) = runProfileForm(scope, busy, error) {
    // If setNumber throws, onClose is never reached and the prompt stays open.
    App.setNumber(c.id, number)
    onClose()
}

/**
 * Prompt for a channel's personal number. Text, busy and error are keyed on the channel, so a
 * different channel starts fresh. The field starts from the profile's current number (7 gives
 * "7"), or empty when there is none.
 */
@Composable
private fun NumberPrompt(c: Channel, p: Profile, numberFor: MutableState<Channel?>, focus: FocusRequester) {
    val scope = rememberCoroutineScope()
    val value = remember(c) { mutableStateOf(p.prefs.numbers[c.id]?.toString() ?: "") }
    val busy = remember(c) { mutableStateOf(false) }
    val error = remember(c) { mutableStateOf("") }
    val close = ClearNumberFor(numberFor)
    // A non-empty error.value is shown in red under the actions.
    Sheet("Numéro de ${c.name}", "Pour le profil ${p.name}. Laissez vide pour retirer le numéro.", focus, error.value) {
        OutlinedTextField(
            value = value.value, onValueChange = NumberPromptDigitsChanged(value),
            singleLine = true, label = { Text("Numéro", color = Theme.tertiaryText) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(160.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                focusedBorderColor = Color.White, unfocusedBorderColor = Theme.cardRaised,
                cursorColor = Color.White,
            ),
        )
        // Valider sends the typed digits; Retirer sends nothing to remove the number. Both share
        // busy, error and close, so a failure shows in the same place.
        Pill("Valider", primary = true, onClick = SubmitNumberAction(busy, value, scope, error, c, p, close))
        Pill("Retirer le numéro", onClick = SubmitBlankAction(busy, scope, error, c, p, close))
        Pill("Annuler", onClick = close)
    }
}

/** Fenêtre centrée sur un voile sombre ; [focus] mène à son premier élément, [error] en rouge dessous. */
@Composable
private fun Sheet(title: String, detail: String, focus: FocusRequester, error: String = "", actions: @Composable () -> Unit) {
    // A dark veil covers the whole screen under the window, so the grid shows through only
    // faintly.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.78f)), contentAlignment = Alignment.Center) {
        MessageBlock(title, detail) {
            Column(Modifier.focusRequester(focus), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)) { actions() }
            // The default empty string means no error line is drawn.
            if (error.isNotEmpty()) Text(error, color = Color(0xFFFF6B6B), fontSize = 17.sp, modifier = Modifier.padding(top = 14.dp))
        }
    }
}

/** Chargement, échec avec « Réessayer », ou les chaînes. */
@Composable
private fun Channels(state: Load, content: @Composable () -> Unit) {
    // Only Ready composes the content; Failed offers a retry through loadAllChannels.
    when (state) {
        Load.Loading -> LoadingBlock("Chargement des chaînes…")
        is Load.Failed -> FailureBlock(state.error, loadAllChannels)
        Load.Ready -> Column { content() }
    }
}

@Composable
private fun TileGrid(content: LazyGridScope.() -> Unit) {
    // All four grids share this fixed column count and one gap size, so their header items have to
    // span the full row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(Theme.gridColumns),
        horizontalArrangement = Arrangement.spacedBy(Theme.tileGap),
        verticalArrangement = Arrangement.spacedBy(Theme.tileGap),
        content = content,
    )
}

@Composable
private fun RadioGrid(onPlay: (Playable) -> Unit) {
    val radios by App.radios.collectAsState()
    // Sections follow the order of radios.groups, and each radio is listed under the group it
    // names. A radio whose group is not in that list does not appear.
    when (val st = radios.state) {
        Load.Loading -> LoadingBlock("Chargement des radios…")
        is Load.Failed -> FailureBlock(st.error, LoadAllRadios)
        Load.Ready -> TileGrid {
            // Headers are keyed apart from the stations, whose ids are unique among themselves.
            radios.groups.forEach { g ->
                val items = radios.radios.filter { it.group == g }
                // An empty group gets no header at all.
                if (items.isEmpty()) return@forEach
                item(key = "groupe:$g", span = FullRowSpan) { with(RadioTitleItem(g)) { invoke() } }
                val content = RadiosGridItemContent(items, RadioPicked(onPlay))
                items(items.size, key = RadiosGridItemsKey({ it.id }, items)) { content(this, it) }
            }
        }
    }
}

@Composable
private fun ReplayGrid(onOpen: (ReplayChannel) -> Unit) {
    val replay by App.replay.collectAsState()
    when (val st = replay.state) {
        Load.Loading -> LoadingBlock("Chargement du replay…")
        is Load.Failed -> FailureBlock(st.error, ReplayGridLoadAll)
        // groupBy keeps the order in which each group first appears, and a blank group is filed as
        // "Replay". For example, groups "", "TNT", "" give a Replay section holding both blank
        // entries, followed by TNT.
        Load.Ready -> TileGrid {
            // Broadcasters under their group, in the server's order.
            replay.channels.groupBy { it.group.ifBlank { "Replay" } }.forEach { (g, items) ->
                item(key = "groupe:$g", span = FullRowSpan) { ReplayGridItemText(g)(this) }
                val content = ReplayGridItemContent(items, onOpen)
                // Items are keyed by replay channel id.
                items(items.size, key = { items[it].id }) { content(this, it) }
            }
        }
    }
}

@Composable
private fun RecordingsGrid(rec: App.Recordings, onPlay: (Playable) -> Unit, recOptions: MutableState<Recording?>) {
    // Order: the free-space line when the DVR reports one, then the three sections in fixed order.
    when (val st = rec.state) {
        Load.Loading -> LoadingBlock("Chargement des enregistrements…")
        is Load.Failed -> FailureBlock(st.error, RecordingsGridLoadAll)
        Load.Ready -> TileGrid {
            rec.dvr?.freeText?.let { free ->
                item(key = "libre", span = RecordingsGridFullLineSpan) { Text(free, color = Theme.secondaryText, fontSize = 16.sp) }
            }
            // The tap and options handlers are built once and shared by all three sections.
            val picked = RecordingPicked(onPlay, recOptions)
            val opened = RecordingOptionsOpened(recOptions)
            listOf("En cours" to rec.current, "À venir" to rec.upcoming, "Terminés" to rec.finished).forEach { (title, items) ->
                if (items.isEmpty()) return@forEach
                item(key = "titre:$title", span = RecordingsGridFullLineSpan) { RecordingsGridHeader(title)(this) }
                val content = RecordingsGridItemContent(items, picked, opened)
                items(items.size, key = RecordingsGridItemsKey(RecordingsGridKey, items),
                    contentType = RecordingsGridItemsContentType(RecordingsGridItemsDefaultContentType, items)) { content(this, it) }
            }
            // The empty message looks at rec.recordings, not at the three section lists, and the
            // item has no key.
            if (rec.recordings.isEmpty()) item(span = RecordingsGridFullLineSpan) {
                MessageBlock("Aucun enregistrement",
                    "Depuis la grille, un appui long sur une chaîne (ou la touche Menu) l'enregistre.")
            }
        }
    }
}
