/*
 * Holds the app's shared state as one process-wide object. Each data set (profiles, channel
 * bouquet, radios, replay, recordings, notice) lives in a private MutableStateFlow exposed
 * read-only, and the methods replace it with copies of immutable data classes. init must run
 * first, since it sets prefs and wires session loss to logout. enterProfile saves the chosen
 * profile, adopts its favourites and launches loadAll. Fire-and-forget work runs on a supervisor
 * scope on the main dispatcher, and the refresh and favourite-sync jobs are kept so a later call
 * or reset cancels the earlier one.
 */
package com.velnerio.tv.data

import android.content.Context
import android.content.SharedPreferences
import com.velnerio.tv.api.Channel
import com.velnerio.tv.api.DvrStatus
import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.ProfileRegion
import com.velnerio.tv.api.Radio
import com.velnerio.tv.api.Recording
import com.velnerio.tv.api.ReplayChannel
import com.velnerio.tv.api.Session
import com.velnerio.tv.api.Source
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object App {
    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings, and Main.immediate runs
     * launched code at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set only by init. reset, enterProfile and toggleFavourite write to it, so calling them
     * before init throws UninitializedPropertyAccessException.
     */
    internal lateinit var prefs: SharedPreferences

    val session get() = TvClient.session

    /**
     * Unlike the other backing flows, this one is internal, so code elsewhere in the module can
     * write profile state directly.
     */
    internal val _profiles = MutableStateFlow(Profiles()); val profiles: StateFlow<Profiles> = _profiles
    private val _bouquet = MutableStateFlow(Bouquet()); val bouquet: StateFlow<Bouquet> = _bouquet
    private val _radios = MutableStateFlow(Radios()); val radios: StateFlow<Radios> = _radios
    private val _replay = MutableStateFlow(Replay()); val replay: StateFlow<Replay> = _replay
    private val _recordings = MutableStateFlow(Recordings()); val recordings: StateFlow<Recordings> = _recordings
    private val _notice = MutableStateFlow<Notice?>(null); val notice: StateFlow<Notice?> = _notice

    /**
     * Both jobs are kept only so the next start, or reset, can cancel the running one.
     */
    private var refreshJob: Job? = null
    private var favsJob: Job? = null

    fun notify(title: String, detail: String? = null) { _notice.value = Notice(title, detail) }
    fun clearNotice() { _notice.value = null }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("velnerio_tv", Context.MODE_PRIVATE)
        TvClient.init(context)
        // A lost session goes through logout, which also runs reset, so state is cleared the same
        // way as a manual logout.
        TvClient.onSessionLost = { logout() }
        // Favourites are restored from local storage before any profile is chosen, so they exist
        // even with no profile.
        _bouquet.update { it.copy(favourites = prefs.getStringSet("favourites", emptySet()) ?: emptySet()) }
    }

    fun reset() {
        refreshJob?.cancel(); favsJob?.cancel()
        // Favourites survive the reset while every other flow returns to its defaults. Removing
        // profileId keeps the next start from re-entering a profile.
        _profiles.value = Profiles(); _bouquet.value = Bouquet(favourites = _bouquet.value.favourites)
        _radios.value = Radios(); _replay.value = Replay(); _recordings.value = Recordings()
        prefs.edit().remove("profileId").apply()
    }

    fun logout() { TvClient.logout(); reset() }

    /** Adopte le jeton d'un lien profond, puis complète le client et ses accès par `me`. */
    suspend fun loginWithToken(s: Session) {
        TvClient.setSession(s)
        // If me fails, the error is dropped and the deep-link session stays in place unchanged.
        val me = runCatching { TvClient.me() }.getOrNull() ?: return
        // clientName falls back to the deep-link value when me has none, and null access reasons
        // become an empty list.
        TvClient.setSession(s.copy(clientId = me.client.id, clientName = me.client.name ?: s.clientName,
            reasons = me.access.reasons?.map { it.label } ?: emptyList()))
    }

    // --- benchmark ---

    var benchProfileId: String? = null
    var benchWho: Boolean = false

    // --- profils ---

    fun loadProfiles() {
        // Loading is set synchronously, before the launch, so observers see it at once.
        _profiles.update { it.copy(phase = ProfilePhase.Loading) }
        scope.launch { loadProfilesBody() }
    }

    internal suspend fun createFirst() {
        // A blank or missing client name yields "Moi"; for example, "  jean DUPONT " yields
        // "Jean".
        val name = firstName(session.value?.clientName ?: "") ?: "Moi"
        // The first profile is seeded with the locally stored favourites; colour, kid flag and
        // region are left null.
        val first = TvClient.createProfile(name, null, null, null, _bouquet.value.favourites.toList())
        _profiles.update { it.copy(list = listOf(first)) }
        enterProfile(first)
    }

    fun firstName(n: String): String? {
        // After trim, a blank string splits into [""], so word is empty and null is returned.
        val word = n.trim().split("\\s+".toRegex()).firstOrNull() ?: ""
        if (word.isEmpty()) return null
        // Only the first letter is capitalised and the rest lowercased, so "éLODIE" becomes
        // "Élodie".
        return word.take(1).uppercase() + word.drop(1).lowercase()
    }

    fun enterProfile(p: Profile) {
        prefs.edit().putString("profileId", p.id).apply()
        _profiles.update { it.copy(current = p, phase = ProfilePhase.Ready, showWho = false, manage = false) }
        _bouquet.update {
            val favs = p.prefs.favs.toSet()
            // Favoris is offered only while favourites is non-empty (see selections), so a profile
            // without favourites falls back to Toutes.
            it.copy(favourites = favs, selection = if (favs.isEmpty() && it.selection == Selection.Favoris) Selection.Toutes else it.selection)
        }
        loadAll()
    }

    fun showWho(manage: Boolean) { _profiles.update { it.copy(showWho = true, manage = manage) } }
    fun hideWho() { _profiles.update { it.copy(showWho = false, manage = false) } }
    fun toggleManage() { _profiles.update { it.copy(manage = !it.manage) } }

    /**
     * A known id is replaced in place, keeping its position, and an unknown id is appended.
     * current is swapped too when it is the same profile.
     */
    internal fun upsert(p: Profile) = _profiles.update { st ->
        val idx = st.list.indexOfFirst { it.id == p.id }
        val list = if (idx >= 0) st.list.map { if (it.id == p.id) p else it } else st.list + p
        st.copy(list = list, current = if (st.current?.id == p.id) p else st.current)
    }

    suspend fun createProfile(name: String, color: String?, kid: Boolean, region: String?): Profile {
        val p = TvClient.createProfile(name, color, kid, region, null)
        upsert(p)
        return p
    }

    suspend fun updateProfile(id: String, name: String, color: String?, kid: Boolean, region: String?): Profile {
        val p = TvClient.updateProfile(id, name, color, kid, region)
        upsert(p)
        // Re-entering the current profile reapplies its favourites and reloads all data through
        // loadAll.
        if (_profiles.value.current?.id == id) enterProfile(p)
        return p
    }

    suspend fun deleteProfile(id: String) {
        TvClient.deleteProfile(id)
        _profiles.update { st ->
            val list = st.list.filter { it.id != id }
            // Deleting the active profile clears the stored id and reopens the chooser in Choose
            // phase.
            if (st.current?.id == id) {
                prefs.edit().remove("profileId").apply()
                st.copy(list = list, current = null, phase = ProfilePhase.Choose, showWho = true, manage = false)
            } else st.copy(list = list)
        }
    }

    suspend fun setNumber(channelId: String, number: Int?) {
        // Without a current profile this does nothing.
        val cur = _profiles.value.current ?: return
        val p = TvClient.setProfileNumber(cur.id, channelId, number)
        upsert(p)
        // A non-manual reload keeps the displayed channels and skips the Loading state.
        loadChannels(false)
    }

    /**
     * Targets any profile by id, and unlike setNumber it does not reload channels.
     */
    suspend fun removeNumber(profileId: String, channelId: String): Profile {
        val p = TvClient.setProfileNumber(profileId, channelId, null)
        upsert(p)
        return p
    }

    // --- chaines / radios / replay / recordings ---

    fun loadAll() { scope.launch { loadAllBody() } }

    suspend fun loadChannels(manual: Boolean = true) {
        // Loading shows only on a manual load with an empty list, so a refresh keeps the current
        // channels on screen.
        if (manual && _bouquet.value.channels.isEmpty()) _bouquet.update { it.copy(state = Load.Loading) }
        try {
            val bq = TvClient.channels(_profiles.value.current?.id)
            _bouquet.update { st ->
                val groups = bq.channels.map { it.group ?: "Autres" }.toSet()
                var sel = st.selection
                // A group selection whose group has vanished from the new list falls back to
                // Toutes. For example, Groupe("Sport") with groups {"Info","Autres"} becomes
                // Toutes.
                if (sel is Selection.Groupe && !groups.contains(sel.name)) sel = Selection.Toutes
                st.copy(channels = bq.channels, sources = bq.sources ?: emptyList(), state = Load.Ready, selection = sel)
            }
        } catch (e: TvException) {
            // An error is surfaced only when nothing is cached; otherwise the old channels and
            // state stay as they are.
            if (_bouquet.value.channels.isEmpty()) _bouquet.update { it.copy(state = Load.Failed(e)) }
        } catch (e: Exception) {
            // Any non-TvException failure is reported as unreachable.
            if (_bouquet.value.channels.isEmpty()) _bouquet.update { it.copy(state = Load.Failed(TvException.unreachable())) }
        }
    }

    suspend fun loadRadios() {
        try {
            val r = TvClient.radios()
            // Without server groups, groups are taken from the radios themselves in first-seen
            // order.
            _radios.value = Radios(r.radios, r.groups ?: r.radios.map { it.group }.distinct(), Load.Ready)
        } catch (e: TvException) {
            if (_radios.value.radios.isEmpty()) _radios.update { it.copy(state = Load.Failed(e)) }
        } catch (e: Exception) {
            if (_radios.value.radios.isEmpty()) _radios.update { it.copy(state = Load.Failed(TvException.unreachable())) }
        }
    }

    suspend fun loadReplay() {
        // Follows the same pattern as loadRadios: success replaces everything, and failure is
        // shown only when the list is empty.
        try { _replay.value = Replay(TvClient.replay().channels, Load.Ready) }
        catch (e: TvException) { if (_replay.value.channels.isEmpty()) _replay.update { it.copy(state = Load.Failed(e)) } }
        catch (e: Exception) { if (_replay.value.channels.isEmpty()) _replay.update { it.copy(state = Load.Failed(TvException.unreachable())) } }
    }

    suspend fun loadRecordings(manual: Boolean = true) {
        try {
            val rec = TvClient.recordings()
            _recordings.value = Recordings(rec.recordings, rec.dvr, Load.Ready)
        } catch (e: TvException) { if (_recordings.value.recordings.isEmpty()) _recordings.update { it.copy(state = Load.Failed(e)) } }
        catch (e: Exception) { if (_recordings.value.recordings.isEmpty()) _recordings.update { it.copy(state = Load.Failed(TvException.unreachable())) } }
    }

    internal fun startAutoRefresh() {
        // Cancelling first keeps at most one auto-refresh coroutine running.
        refreshJob?.cancel()
        refreshJob = scope.launch { autoRefresh(this) }
    }

    // --- selection / favoris / enregistrement ---

    fun select(s: Selection) = _bouquet.update { it.copy(selection = s) }

    fun isFavourite(c: Channel) = _bouquet.value.favourites.contains(c.id)

    fun toggleFavourite(c: Channel) {
        _bouquet.update { st ->
            val favs = if (st.favourites.contains(c.id)) st.favourites - c.id else st.favourites + c.id
            st.copy(favourites = favs, selection = if (favs.isEmpty() && st.selection == Selection.Favoris) Selection.Toutes else st.selection)
        }
        // Reads the updated value, so the saved set matches the new state.
        prefs.edit().putStringSet("favourites", _bouquet.value.favourites).apply()
        syncFavourites()
    }

    private fun syncFavourites() {
        // With no current profile, favourites are kept only locally.
        val cur = _profiles.value.current ?: return
        val order = _bouquet.value.zapOrder.map { it.id }
        val favs = _bouquet.value.favourites
        // favourites in zap order first, then those not in the zap list
        val ordered = order.filter { favs.contains(it) } + favs.filter { id -> order.none { it == id } }
        // Cancelling the previous sync means only the latest ordering is sent.
        favsJob?.cancel()
        // The fully qualified name calls the top-level function, not this private member of the
        // same name.
        favsJob = scope.launch { com.velnerio.tv.data.syncFavourites(cur, ordered) }
    }

    fun record(channel: Channel, mode: String, minutes: Int? = null) {
        scope.launch { recordChannel(channel, mode, minutes) }
    }

    fun stopRecording(rec: Recording) {
        // Qualified for the same reason: a bare call would resolve to this member itself.
        scope.launch { com.velnerio.tv.data.stopRecording(rec) }
    }

    fun deleteRecording(rec: Recording) {
        scope.launch { deleteRecordingAndReload(rec) }
    }

    // --- modeles ---

    sealed class ProfilePhase {
        data object Idle : ProfilePhase()
        data object Loading : ProfilePhase()
        data object Ready : ProfilePhase()
        data object Choose : ProfilePhase()
        data class Failed(val error: TvException) : ProfilePhase()
    }

    /**
     * regionAtDefault is the region whose number equals regionNumber (3 by default), or null if
     * none matches.
     */
    data class Profiles(
        val list: List<Profile> = emptyList(), val current: Profile? = null,
        val phase: ProfilePhase = ProfilePhase.Idle,
        val colors: List<String> = listOf("violet", "bleu", "vert", "orange", "rose", "rouge", "cyan", "jaune"),
        val regions: List<ProfileRegion> = emptyList(), val regionNumber: Int = 3, val max: Int = 5,
        val showWho: Boolean = false, val manage: Boolean = false,
    ) { val isKid get() = current?.kid == true; val regionAtDefault get() = regions.firstOrNull { it.number == regionNumber } }

    data class Bouquet(
        val channels: List<Channel> = emptyList(), val sources: List<Source> = emptyList(),
        val state: Load = Load.Loading, val selection: Selection = Selection.Toutes, val favourites: Set<String> = emptySet(),
    ) {
        /**
         * A null group counts as "Autres", and distinct keeps first-seen order.
         */
        val groups get() = channels.map { it.group ?: "Autres" }.distinct()
        /**
         * Toutes always comes first, Favoris appears only with favourites, and then one entry
         * follows per group.
         */
        val selections get() = buildList { add(Selection.Toutes); if (favourites.isNotEmpty()) add(Selection.Favoris); groups.forEach { add(Selection.Groupe(it)) } }
        /**
         * Unnumbered channels (0 or less) sort last, with ties ordered by name. Example:
         * [B(0), A(2), C(0)] gives A, B, C.
         */
        val numbered get() = channels.sortedWith(compareBy(BouquetNumberSortKey, BouquetNameSortKey))
        /**
         * Uses the numbered order without unavailable channels; syncFavourites uses it to order
         * favourites.
         */
        val zapOrder get() = numbered.filter { it.isAvailable }
        /**
         * Each selection filters numbered, so the grid keeps the same sort order whatever is
         * selected.
         */
        val grid: List<Channel> get() = when (val s = selection) {
            Selection.Toutes -> numbered
            Selection.Favoris -> numbered.filter { favourites.contains(it.id) }
            is Selection.Groupe -> numbered.filter { (it.group ?: "Autres") == s.name }
        }
    }

    data class Radios(val radios: List<Radio> = emptyList(), val groups: List<String> = emptyList(), val state: Load = Load.Loading)
    data class Replay(val channels: List<ReplayChannel> = emptyList(), val state: Load = Load.Loading)
    /**
     * The derived lists are recomputed on every access. isRecording matches an in-progress
     * recording by channelId.
     */
    data class Recordings(val recordings: List<Recording> = emptyList(), val dvr: DvrStatus? = null, val state: Load = Load.Loading) {
        val current get() = recordings.filter { it.isRecording }
        val upcoming get() = recordings.filter { it.isScheduled }
        val finished get() = recordings.filter { it.isFinished }
        fun isRecording(channel: Channel) = current.any { it.channelId == channel.id }
    }
}
