package com.velnerio.tv.api

import android.content.Context
import android.content.SharedPreferences
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Transport + état de session de la TV.
 *
 * État persistant : la base d'URL (préférences) et la session (jeton, aussi en
 * préférences). Chaque appel passe un chemin `/api/...`, préfixé par la base
 * d'URL réglée (et le jeton de session s'il y en a un).
 */
object TvClient {


    const val DEFAULT_BASE = "https://tv.felinet.example"

    /**
     * Appelé quand la session vient d'être révoquée (401 AUTH_*). La [Session]
     * est déjà effacée quand il part.
     */
    @Volatile var onSessionLost: (() -> Unit)? = null

    private const val KEY_BASE = "baseUrl"
    private const val KEY_SESSION = "session"

    private lateinit var prefs: SharedPreferences
    val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = false }
    internal val jsonMedia = "application/json; charset=utf-8".toMediaType()

    internal val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .build()

    private val _baseUrl = MutableStateFlow(DEFAULT_BASE)
    val baseUrl: StateFlow<String> = _baseUrl

    private val _session = MutableStateFlow<Session?>(null)
    val session: StateFlow<Session?> = _session

    fun init(context: Context) {
        prefs = context.getSharedPreferences("velnerio_tv", Context.MODE_PRIVATE)
        _baseUrl.value = prefs.getString(KEY_BASE, null)?.ifBlank { null } ?: DEFAULT_BASE
        prefs.getString(KEY_SESSION, null)?.let { raw ->
            _session.value = runCatching { json.decodeFromString(Session.serializer(), raw) }.getOrNull()
        }
    }

    // ── Base d'URL ───────────────────────────────────────────────────────────
    fun setBaseUrl(url: String) {
        val clean = url.trim().trimEnd('/')
        _baseUrl.value = clean.ifEmpty { DEFAULT_BASE }
        prefs.edit().putString(KEY_BASE, _baseUrl.value).apply()
    }

    // ── Session ──────────────────────────────────────────────────────────────
    fun setSession(s: Session?) {
        _session.value = s
        if (s == null) prefs.edit().remove(KEY_SESSION).apply()
        else prefs.edit().putString(KEY_SESSION, json.encodeToString(Session.serializer(), s)).apply()
    }

    fun logout() = setSession(null)

    /**
     * URL absolue pour un chemin `/api/...` : base réglée + jeton de session si
     * connecté. Sort telle quelle si déjà absolue. [anonymous] neutralise le jeton.
     */
    fun url(path: String, anonymous: Boolean = false): String {
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        val base = _baseUrl.value.trimEnd('/')
        val sess = _session.value
        val token = if (!anonymous && sess != null && sess.token.isNotEmpty()) "/${sess.token}" else ""
        return base + token + path
    }

    // ── Auth ─────────────────────────────────────────────────────────────────
    suspend fun login(email: String, password: String): AuthResponse =
        auth("POST", "/api/auth/login", buildJsonObject {
            put("email", email); put("password", password)
        })

    suspend fun totp(totpToken: String, code: String): AuthResponse =
        auth("POST", "/api/auth/totp", buildJsonObject {
            put("totpToken", totpToken); put("code", code)
        })

    suspend fun pairStart(): AuthResponse = auth("POST", "/api/auth/device", buildJsonObject {})

    suspend fun pairPoll(secret: String): AuthResponse = auth("GET", "/api/auth/device/$secret", null)

    /** Vitrine : appel anonyme, sans session. */
    suspend fun showcase(): ShowcaseResponse =
        json.decodeFromString(
            ShowcaseResponse.serializer(),
            raw("GET", "/api/auth/showcase", null, anonymous = true),
        )

    /** Accès du client connecté. */
    suspend fun me(): MeResponse =
        json.decodeFromString(MeResponse.serializer(), raw("GET", "/api/auth/me"))

    /**
     * Convertit une AuthResponse réussie en [Session] et l'adopte. null si la
     * réponse ne porte pas de jeton ou de client.
     */
    fun adopt(out: AuthResponse): Session? {
        val tok = out.token ?: return null
        val client = out.client ?: return null
        val s = Session(
            token = tok,
            clientId = client.id,
            clientName = client.name ?: "Compte FELINET",
            reasons = out.access?.reasons?.map { it.label } ?: emptyList(),
        )
        setSession(s)
        return s
    }

    private suspend fun auth(method: String, path: String, body: JsonElement?): AuthResponse =
        json.decodeFromString(AuthResponse.serializer(), raw(method, path, body, anonymous = true, authCall = true))

    // ── Données ──────────────────────────────────────────────────────────────
    suspend fun channels(profile: String?): ChannelsResponse {
        val p = if (!profile.isNullOrEmpty()) "?profile=" + URLEncoder.encode(profile, "UTF-8") else ""
        return json.decodeFromString(ChannelsResponse.serializer(), raw("GET", "/api/channels$p"))
    }

    suspend fun radios(): RadiosResponse =
        json.decodeFromString(RadiosResponse.serializer(), raw("GET", "/api/radios"))

    suspend fun replay(): ReplayResponse =
        json.decodeFromString(ReplayResponse.serializer(), raw("GET", "/api/replay"))

    suspend fun recordings(): RecordingsResponse =
        json.decodeFromString(RecordingsResponse.serializer(), raw("GET", "/api/recordings"))

    /**
     * Lance un enregistrement (POST /api/recordings) → renvoie l'enregistrement démarré.
     */
    suspend fun record(channelId: String, mode: String, minutes: Int?): Recording {
        val body = buildJsonObject {
            put("channelId", channelId)
            put("mode", mode)
            if (minutes != null) put("minutes", minutes)
        }
        return json.decodeFromString(
            RecordingResponse.serializer(),
            raw("POST", "/api/recordings", body),
        ).recording
    }

    /** Arrête un enregistrement en cours. */
    suspend fun stopRecording(id: String) {
        raw("POST", "/api/recordings/$id/stop", buildJsonObject {})
    }

    /** Supprime un enregistrement. */
    suspend fun deleteRecording(id: String) {
        raw("DELETE", "/api/recordings/$id", null)
    }

    /**
     * Appelle l'URL de flux d'une chaîne non directe avant la lecture.
     */
    suspend fun prepare(channel: Channel) {
        if (channel.direct) return
        val streamUrl = channel.streamUrl ?: return
        raw("GET", streamUrl)
    }

    // ── Profils ──────────────────────────────────────────────────────────────

    suspend fun profiles(): ProfilesResponse =
        json.decodeFromString(ProfilesResponse.serializer(), raw("GET", "/api/profiles"))

    /** Crée un profil (POST /api/profiles). */
    suspend fun createProfile(
        name: String,
        color: String?,
        kid: Boolean?,
        region: String?,
        favs: List<String>?,
    ): Profile {
        val body = profileBody(name, color, kid, region, favs, includeRegion = region != null)
        return profile(raw("POST", "/api/profiles", body))
    }

    /**
     * Met à jour un profil (PUT /api/profiles/:id). La région est toujours envoyée.
     */
    suspend fun updateProfile(
        id: String,
        name: String,
        color: String?,
        kid: Boolean,
        region: String?,
    ): Profile {
        val body = profileBody(name, color, kid, region, favs = null, includeRegion = true)
        return profile(raw("PUT", "/api/profiles/$id", body))
    }

    /** Supprime un profil (DELETE /api/profiles/:id). */
    suspend fun deleteProfile(id: String) {
        raw("DELETE", "/api/profiles/$id")
    }

    /**
     * Numérote une chaîne (POST /api/profiles/:id/number). number: null enlève.
     */
    suspend fun setProfileNumber(id: String, channelId: String, number: Int?): Profile {
        val body = buildJsonObject {
            put("channelId", channelId)
            put("number", number)   // null explicite (pas omis) = enlève le numéro
        }
        return profile(raw("POST", "/api/profiles/$id/number", body))
    }

    /** Remplace la liste des chaînes favorites (PUT /api/profiles/:id/prefs). */
    suspend fun setProfileFavs(id: String, favs: List<String>): Profile {
        val body = buildJsonObject {
            putJsonArray("favs") { favs.forEach { add(it) } }
        }
        return profile(raw("PUT", "/api/profiles/$id/prefs", body))
    }

    /** Extrait le profil d'une réponse profil. */
    private fun profile(body: String): Profile =
        json.decodeFromString(ProfileResponse.serializer(), body).profile

    /**
     * Corps d'écriture `{ name, color, kid, prefs: { region, favs } }`.
     * `region` n'est envoyée que si `includeRegion` ; `favs` seulement si non null.
     */
    private fun profileBody(
        name: String,
        color: String?,
        kid: Boolean?,
        region: String?,
        favs: List<String>?,
        includeRegion: Boolean,
    ): JsonElement = buildJsonObject {
        put("name", name)
        if (color != null) put("color", color)
        if (kid != null) put("kid", kid)
        if (includeRegion || favs != null) {
            put("prefs", buildJsonObject {
                if (includeRegion) put("region", region)   // peut être null
                if (favs != null) putJsonArray("favs") { favs.forEach { add(it) } }
            })
        }
    }

    // ── Transport HTTP ───────────────────────────────────────────────────────
    /**
     * Requête JSON sur le dispatcher IO ; rend le corps brut, ou lève une
     * [TvException] sur statut non 2xx. [authCall] = appel d'auth.
     */
    private suspend fun raw(
        method: String,
        path: String,
        body: JsonElement? = null,
        anonymous: Boolean = false,
        authCall: Boolean = false,
    ): String = withContext(Dispatchers.IO) {
        val requestBody = body?.let { json.encodeToString(JsonElement.serializer(), it).toRequestBody(jsonMedia) }
        val request = Request.Builder()
            .url(url(path, anonymous))
            .method(method, requestBody)
            .build()
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val error = runCatching { json.decodeFromString(ServerError.serializer(), text) }.getOrNull()
                throw mapError(response.code, error, authCall)
            }
            text
        }
    }

    /** Convertit un statut d'erreur en [TvException] selon le rôle de l'appel. */
    internal fun mapError(status: Int, p: ServerError?, authCall: Boolean): TvException {
        val msg = p?.error
        return when {
            status == 403 && p?.code == "OFF_NETWORK" -> TvException(
                TvException.Kind.OFF_NETWORK,
                "FELINET TV est réservé au réseau FELINET.",
                "Connectez-vous au réseau FELINET, par le Wi-Fi de la maison ou par le VPN." +
                    (p?.ip?.let { " Votre appareil arrive au serveur en $it." } ?: ""),
            )
            status == 403 && p?.code == "NO_ACCESS" -> TvException(
                TvException.Kind.NO_ACCESS,
                "Ce compte n'a pas accès à FELINET TV.",
                p?.error ?: "",
            )
            authCall && status == 410 -> TvException(
                TvException.Kind.PAIR_EXPIRED,
                "Ce code a expiré.",
                "Demandez un nouveau code et recommencez.",
            )
            authCall -> TvException(
                TvException.Kind.LOGIN,
                msg ?: "Connexion impossible ($status).",
                "Vérifiez vos identifiants my.felinet.example, puis réessayez.",
            )
            status == 401 && (p?.code == "AUTH_REQUIRED" || p?.code == "AUTH_EXPIRED") -> {
                setSession(null)   // session invalide → on l'oublie
                onSessionLost?.invoke()
                TvException(
                    TvException.Kind.AUTH_REQUIRED,
                    "Connectez-vous avec votre compte FELINET.",
                    "Votre session a expiré. Identifiez-vous à nouveau.",
                )
            }
            status == 403 -> TvException(
                TvException.Kind.REFUSED,
                "La chaîne a refusé le flux.",
                msg ?: "Son diffuseur a refusé la lecture. Réessayez dans un instant.",
            )
            status == 503 -> TvException(
                TvException.Kind.BUSY,
                msg ?: "Toutes les voies sont occupées.",
                "Arrêtez un autre écran, puis réessayez.",
                retryAfter = p?.retryAfter ?: 5,
            )
            else -> TvException(
                TvException.Kind.SERVER,
                msg ?: "Le serveur a répondu $status.",
                "Réessayez dans un instant.",
            )
        }
    }
}
