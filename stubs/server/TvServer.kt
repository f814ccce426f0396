// Stand-in for the TV server used by the app (api/TvClient.kt), for tests and the README window:
// every answer is computed from data.json and the state kept in memory.
package stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velnerio.tv.api.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.Executors
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.*

/** An error answered as a `ServerError` body with its HTTP status. */
class TvServerError(val status: Int, message: String, val code: String? = null, val retryAfter: Int? = null) :
    RuntimeException(message)

private val input = Json { ignoreUnknownKeys = true }
private val out = Json { encodeDefaults = true; explicitNulls = false }

class TvServer(port: Int = 0, dataFile: File = File("stubs/server/data.json")) {
    private val data = input.decodeFromString(TvData.serializer(), dataFile.readText())
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "tv-server").apply { isDaemon = true } }
    val baseUrl = "http://127.0.0.1:${http.address.port}"

    private val log = ArrayList<String>()
    /** "METHOD /path?query" of every request, in order. */
    val requests: List<String> get() = synchronized(log) { log.toList() }

    /** Lifetime of a new pairing code, in seconds. */
    @Volatile var pairingSeconds: Int = data.pairSeconds

    private class Session(val email: String, val expiresAt: Double)
    private class Pairing(val secret: String, val code: String, val expiresAt: Double, var email: String? = null)
    private class Rec(val id: String, val ch: Chan, val start: Double, var stop: Double, val prog: Programme) {
        val planned = stop
    }
    private class Use(val key: String, val source: String, val at: Double)
    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private val lock = Any()
    private val rnd = SecureRandom()
    private val t0 = now()
    private var seq = 100
    private val sessions = HashMap<String, Session>()
    private val revoked = HashSet<String>()
    private val pendingTotp = HashMap<String, Pair<String, Double>>()
    private val pairings = ArrayList<Pairing>()
    private val streams = ArrayList<Use>()
    private val images = HashMap<String, ByteArray>()
    private val profiles = data.accounts.associate { it.email to it.profiles.toMutableList() }
    private val recs = data.accounts.associate { a ->
        a.email to a.recordings.map { s ->
            val c = chan(s.channelId)
            val start = t0 + s.startMin * 60
            Rec("r${seq++}", c, start, start + s.minutes * 60, data.programmeAt(c.sched, c.shift, start + 1))
        }.toMutableList()
    }

    init { http.executor = pool; http.createContext("/") { handle(it) } }

    fun start(): TvServer = apply { http.start() }

    fun stop() { http.stop(0); pool.shutdownNow() }

    // ── For the tests ────────────────────────────────────────────────────────
    /** The phone's side of a pairing; throws [TvServerError] on bad input. */
    fun confirmPairing(code: String, email: String, password: String) {
        synchronized(lock) { confirm(code, email, password) }
    }

    fun totpCode(email: String): String =
        totpAt(account(email).totp ?: throw IllegalArgumentException("$email : pas de second facteur"), now().toLong())

    fun tokenFor(email: String): String = synchronized(lock) { signIn(account(email)).token!! }

    fun revoke(token: String) { synchronized(lock) { if (sessions.remove(token) != null) revoked += token } }

    fun profiles(email: String): List<Profile> =
        synchronized(lock) { profiles.getValue(account(email).email).toList() }

    fun recordings(email: String): List<Recording> =
        synchronized(lock) { now().let { t -> recs.getValue(account(email).email).map { recording(it, t) } } }

    internal fun accountLines(): List<String> = data.accounts.map { a ->
        "  ${a.email} / ${a.password}" + (if (a.totp != null) "  (second facteur, secret ${a.totp})" else "") +
            (if (!a.access) "  (sans accès TV)" else "")
    }

    // ── Transport ────────────────────────────────────────────────────────────
    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        synchronized(log) { log += ex.requestMethod + " " + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "") }
        val reply = try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(lock) { route(ex.requestMethod, uri.rawPath, uri.rawQuery, body) }
        } catch (e: TvServerError) {
            json(ServerError(error = e.message ?: "", code = e.code, retryAfter = e.retryAfter), e.status)
        } catch (e: Exception) {
            json(ServerError(error = "Erreur interne du serveur : $e"), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        val head = ex.requestMethod == "HEAD" || reply.body.isEmpty()
        ex.sendResponseHeaders(reply.status, if (head) -1 else reply.body.size.toLong())
        if (!head) ex.responseBody.write(reply.body)
        ex.close()
    }

    private inline fun <reified T> json(v: T, status: Int = 200) =
        Reply(status, "application/json; charset=utf-8", out.encodeToString(v).toByteArray())

    private fun ok(vararg extra: Pair<String, String>) =
        json(buildJsonObject { put("ok", true); extra.forEach { put(it.first, it.second) } })

    private fun fail(status: Int, msg: String, code: String? = null): Nothing = throw TvServerError(status, msg, code)

    private fun route(method: String, path: String, rawQuery: String?, body: String): Reply {
        val segs = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val token = if (segs.firstOrNull() == "api") null else segs.firstOrNull()
        val rest = (if (token == null) segs else segs.drop(1))
            .let { if (it.firstOrNull() == "api") it.drop(1) else fail(404, "Adresse inconnue.") }
        val m = if (method == "HEAD") "GET" else method
        val query = rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val what = rest.firstOrNull()
        fun need(vararg methods: String) = need(m in methods)

        if ((what == "logos" || what == "images") && rest.size == 2) {
            need("GET")
            val (w, h) = if (what == "logos") 96 to 96 else 320 to 180
            val png = images.getOrPut("$what/${rest[1]}") { solidPng(rest[1].substringBefore('.'), w, h) }
            return Reply(200, "image/png", png)
        }
        if (what == "auth" && rest.getOrNull(1) != "me") return auth(m, rest.drop(1), body)
        val streamPath = "/api/" + rest.joinToString("/")
        if (what == "streams" && token == null) { need("GET"); return stream("anonyme", null, streamPath) }

        if (token == null) fail(401, "Connectez-vous avec votre compte.", "AUTH_REQUIRED")
        val sess = sessions[token]?.takeIf { it.expiresAt > now() }
            ?: if (token in revoked || token in sessions) fail(401, "Votre session a expiré.", "AUTH_EXPIRED")
            else fail(401, "Session inconnue : connectez-vous.", "AUTH_REQUIRED")
        val acc = account(sess.email)
        val id = rest.getOrNull(1)
        return when {
            what == "streams" -> { need("GET"); stream(token, acc, streamPath) }
            rest == listOf("auth", "me") -> {
                need("GET"); json(MeResponse(client = client(acc), access = access(acc), expiresAt = sess.expiresAt))
            }
            rest == listOf("channels") -> { need("GET"); json(channels(acc, query["profile"])) }
            rest == listOf("radios") -> { need("GET"); radios() }
            rest == listOf("replay") -> { need("GET"); replay() }
            what == "recordings" && rest.size <= 3 -> recordingsCall(m, acc, id, rest.getOrNull(2), body)
            what == "profiles" && rest.size <= 3 -> profilesCall(m, acc, id, rest.getOrNull(2), body)
            else -> fail(404, "Adresse inconnue.")
        }
    }

    // ── Sign-in and pairing ──────────────────────────────────────────────────
    private fun auth(m: String, rest: List<String>, body: String): Reply {
        val t = now()
        fun need(method: String) = need(m == method)
        return when {
            rest == listOf("showcase") -> {
                need("GET")
                val entries = data.channels.map { ShowcaseEntry(id = it.id, name = it.name, logo = it.logo ?: "") }
                json(ShowcaseResponse(channels = entries))
            }
            rest == listOf("login") -> {
                need("POST")
                val o = obj(body)
                val acc = check(str(o, "email"), str(o, "password"))
                if (acc.totp == null || !acc.access) return json(signIn(acc))
                val tt = hex(16)
                pendingTotp[tt] = acc.email to t + 300
                json(AuthResponse(requiresTOTP = true, totpToken = tt))
            }
            rest == listOf("totp") -> {
                need("POST")
                val o = obj(body)
                val (email, _) = pendingTotp[str(o, "totpToken")]?.takeIf { it.second > t }
                    ?: fail(401, "La connexion a expiré, recommencez depuis l'e-mail.")
                val code = str(o, "code")?.filter { it.isDigit() }
                if (code?.length != 6) fail(400, "Saisissez les six chiffres du code.")
                val acc = account(email)
                if ((-1..1).none { totpAt(acc.totp!!, t.toLong() + it * 30) == code }) fail(401, "Code incorrect.")
                pendingTotp.remove(str(o, "totpToken"))
                json(signIn(acc))
            }
            rest == listOf("device") -> {
                need("POST")
                val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                var code: String
                do code = (1..6).map { alphabet[rnd.nextInt(alphabet.length)] }.joinToString("")
                while (pairings.any { it.code == code && it.expiresAt > t })
                val p = Pairing(hex(16), code, t + pairingSeconds)
                pairings += p
                json(AuthResponse(secret = p.secret, code = code, display = code.take(3) + "-" + code.drop(3),
                    url = "$baseUrl/api/auth/device/confirm?code=$code", interval = 2, expiresIn = pairingSeconds))
            }
            rest == listOf("device", "confirm") -> {
                if (m == "GET") return Reply(200, "text/plain; charset=utf-8", ("Confirmez ce code avec : POST " +
                    "$baseUrl/api/auth/device/confirm {\"code\", \"email\", \"password\"}\n").toByteArray())
                need("POST")
                val o = obj(body)
                val acc = confirm(str(o, "code") ?: "", str(o, "email") ?: "", str(o, "password") ?: "")
                json(buildJsonObject { put("ok", true); put("client", out.encodeToJsonElement(client(acc))) })
            }
            rest.size == 2 && rest[0] == "device" -> {
                need("GET")
                val p = pairings.find { it.secret == rest[1] } ?: fail(404, "Code inconnu. Demandez un nouveau code.")
                val email = p.email
                when {
                    email != null -> { pairings.remove(p); json(signIn(account(email))) }
                    t >= p.expiresAt -> fail(410, "Ce code a expiré.")
                    else -> json(AuthResponse(pending = true, interval = 2, expiresIn = (p.expiresAt - t).toInt()))
                }
            }
            else -> fail(404, "Adresse inconnue.")
        }
    }

    private fun confirm(code: String, email: String, password: String): Account {
        val c = code.uppercase().filter { it.isLetterOrDigit() }
        val p = pairings.findLast { it.code == c } ?: fail(404, "Code inconnu.")
        if (now() >= p.expiresAt) fail(410, "Ce code a expiré.")
        if (p.email != null) fail(409, "Ce code a déjà été confirmé.")
        return check(email, password).also { p.email = it.email }
    }

    private fun check(email: String?, password: String?): Account {
        if (email.isNullOrBlank() || password.isNullOrEmpty()) fail(400, "Saisissez l'e-mail et le mot de passe.")
        return data.accounts.find { it.email.equals(email.trim(), true) && it.password == password }
            ?: fail(401, "E-mail ou mot de passe incorrect.")
    }

    private fun signIn(acc: Account): AuthResponse {
        if (!acc.access) fail(403, acc.reasons.firstOrNull()?.label ?: "Pas d'accès à la TV.", "NO_ACCESS")
        val token = hex(20)
        sessions[token] = Session(acc.email, now() + 30 * 86400)
        return AuthResponse(token = token, client = client(acc), access = access(acc))
    }

    private fun client(a: Account) = ClientInfo(id = a.id, name = a.name)
    private fun access(a: Account) = Access(allowed = a.access, reasons = a.reasons)
    private fun account(email: String) =
        data.accounts.find { it.email.equals(email, true) } ?: throw IllegalArgumentException("compte inconnu : $email")
    private fun need(ok: Boolean) { if (!ok) badMethod() }
    private fun badMethod(): Nothing = fail(405, "Méthode non prise en charge ici.")
    private fun chan(id: String?) = data.channels.find { it.id == id } ?: fail(404, "Chaîne inconnue : $id.")
    private fun hex(n: Int) = ByteArray(n).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun now() = System.currentTimeMillis() / 1000.0

    // ── Bouquet, radio, replay ───────────────────────────────────────────────
    /** Numbers after the profile's region, then its own numbers: a channel given a taken number hands its own over. */
    private fun numbering(p: Profile?): Map<String, Int> {
        val n = data.channels.associate { it.id to it.number }.toMutableMap()
        fun put(id: String, num: Int) {
            val old = n[id] ?: return
            n.entries.find { it.value == num && it.key != id }?.setValue(old)
            n[id] = num
        }
        p?.prefs?.region?.let { r -> data.channels.find { it.region == r }?.let { put(it.id, data.regionNumber) } }
        p?.prefs?.numbers?.forEach { (id, num) -> put(id, num) }
        return n
    }

    private fun channels(acc: Account, profileId: String?): ChannelsResponse {
        val t = now()
        val p = profiles.getValue(acc.email).find { it.id == profileId }
        val numbers = numbering(p)
        val list = data.channels.filter { p?.kid != true || it.group == data.kidsGroup }.map { c ->
            val now = data.programmeAt(c.sched, c.shift, t)
            Channel(
                id = c.id, name = c.name, number = numbers.getValue(c.id), source = c.source, group = c.group,
                logo = c.logo, direct = c.direct, streamUrl = c.stream.takeIf { c.available }, now = now,
                next = data.programmeAt(c.sched, c.shift, now.stop), available = c.available, replayId = c.replayId,
                replayService = data.replay.find { it.id == c.replayId }?.service, recordable = c.recordable,
                audioGainDb = c.audioGainDb,
            )
        }.sortedBy { it.number }
        val changed = data.channels.filter { numbers[it.id] != it.number }.map { it.id }
        return ChannelsResponse(
            channels = list,
            sources = data.sources.map { s -> s.copy(channels = list.count { it.source == s.key }) },
            profile = p?.let { ChannelsProfile(id = it.id, name = it.name, color = it.color, kid = it.kid, changed) },
            generatedAt = t,
        )
    }

    private fun radios(): Reply {
        val list = data.radios.sortedBy { it.number }
        return json(RadiosResponse(radios = list, groups = list.map { it.group }.distinct()))
    }

    private fun replay(): Reply {
        val t = now()
        return json(ReplayResponse(channels = data.replay.sortedBy { it.number }.map { r ->
            val now = data.programmeAt(r.sched, r.shift, t)
            ReplayChannel(
                id = r.id, channel = r.channel, number = r.number, group = r.group, service = r.service, web = r.web,
                appBundle = r.appBundle, appStore = r.appStore, appSchemes = r.appSchemes, logo = r.logo,
                now = now, next = data.programmeAt(r.sched, r.shift, now.stop),
            )
        }))
    }

    /** A stream is in use from its request until the same key asks for another one, or 60 s pass. */
    private fun stream(key: String, acc: Account?, path: String): Reply {
        val t = now()
        streams.removeAll { it.key == key || t - it.at >= 60 }
        val mp3 = ByteArray(417) { if (it < 2) -1 else 0 }
        if (data.radios.any { it.streamUrl == path }) return Reply(200, "audio/mpeg", mp3)
        val ts = ByteArray(376) { if (it % 188 == 0) 0x47 else -1 }
        if (path.startsWith("/api/streams/rec-")) {
            val r = (acc?.let { recs.getValue(it.email) } ?: recs.values.flatten())
                .find { "/api/streams/rec-${it.id}" == path } ?: fail(404, "Enregistrement introuvable.")
            if (t < r.stop) fail(409, "Cet enregistrement n'est pas encore terminé.")
            return Reply(200, "video/mp2t", ts)
        }
        val c = data.channels.find { it.stream == path } ?: fail(404, "Flux introuvable.")
        if (!c.available) fail(403, "${c.name} n'est pas disponible en direct.")
        if (c.broken) fail(404, "Le flux de ${c.name} est introuvable.")
        val src = data.sources.find { it.key == c.source }
        val max = src?.maxStreams
        val busy = streams.filter { it.source == c.source }
        if (max != null && busy.size >= max) throw TvServerError(503, "Toutes les voies ${src.label} sont occupées.",
            "BUSY", (60 - (t - busy.minOf { it.at })).toInt().coerceAtLeast(1))
        streams += Use(key, c.source, t)
        return Reply(200, "video/mp2t", ts)
    }

    // ── Recordings ───────────────────────────────────────────────────────────
    private fun recording(r: Rec, t: Double): Recording {
        val status = when { t < r.start -> "scheduled"; t < r.stop -> "recording"; else -> "done" }
        val dur = if (status == "scheduled") null else minOf(t, r.stop) - r.start
        return Recording(
            id = r.id, channelId = r.ch.id, channelName = r.ch.name, channelNumber = r.ch.number, logo = r.ch.logo,
            title = r.prog.title, subtitle = r.prog.subtitle, description = r.prog.description,
            category = r.prog.category, image = r.prog.image, start = r.start, stop = r.stop, status = status,
            startedAt = r.start.takeIf { dur != null }, endedAt = r.stop.takeIf { status == "done" }, durationSec = dur,
            bytes = dur?.times(data.dvr.bytesPerSec), partial = (status == "done" && r.stop < r.planned).takeIf { it },
            streamUrl = "/api/streams/rec-${r.id}".takeIf { status == "done" },
        )
    }

    private fun recordingsCall(m: String, acc: Account, id: String?, action: String?, body: String): Reply {
        val t = now()
        val list = recs.getValue(acc.email)
        if (id == null) {
            val all = list.sortedBy { it.start }.map { recording(it, t) }
            val freeMb = data.dvr.quotaMb - all.sumOf { it.bytes ?: 0.0 } / 1e6
            val counts = listOf("scheduled", "recording", "done").associateWith { s -> all.count { it.status == s } }
            val dvr = DvrStatus(enabled = data.dvr.quotaMb > 0, freeMb = freeMb, counts = counts)
            if (m == "GET") return json(RecordingsResponse(recordings = all, dvr = dvr))
            need(m == "POST")
            val o = obj(body)
            val c = chan(str(o, "channelId") ?: fail(400, "Indiquez la chaîne à enregistrer."))
            if (!c.available) fail(409, "${c.name} n'est pas disponible.")
            if (!c.recordable) fail(409, "${c.name} ne peut pas être enregistrée.")
            val minutes = (o["minutes"] as? JsonPrimitive)?.intOrNull
            if (minutes != null && minutes !in 1..600) fail(400, "Durée invalide : de 1 à 600 minutes.")
            if (freeMb <= 0) fail(507, "Le disque des enregistrements est plein.")
            val cur = data.programmeAt(c.sched, c.shift, t)
            val r = when (str(o, "mode") ?: "now") {
                "now" -> Rec("r${seq++}", c, t, minutes?.let { t + it * 60 } ?: cur.stop, cur)
                "next" -> data.programmeAt(c.sched, c.shift, cur.stop)
                    .let { Rec("r${seq++}", c, it.start, it.stop, it) }
                else -> fail(400, "Mode inconnu : « now » ou « next ».")
            }
            list += r
            return json(RecordingResponse(recording = recording(r, t)))
        }
        val r = list.find { it.id == id } ?: fail(404, "Enregistrement introuvable.")
        return when {
            action == null && m == "DELETE" -> { list.remove(r); ok("deleted" to r.id) }
            action == "stop" && m == "POST" -> when {
                t < r.start -> { list.remove(r); ok("cancelled" to r.id) }
                t < r.stop -> { r.stop = t; json(RecordingResponse(recording = recording(r, t))) }
                else -> fail(409, "Cet enregistrement est déjà terminé.")
            }
            else -> badMethod()
        }
    }

    // ── Profiles ─────────────────────────────────────────────────────────────
    private fun profilesCall(m: String, acc: Account, id: String?, action: String?, body: String): Reply {
        val list = profiles.getValue(acc.email)
        if (id == null && m == "GET") return json(ProfilesResponse(
            profiles = list, max = data.maxProfiles, colors = data.colors, regionNumber = data.regionNumber,
            regions = data.channels.mapNotNull { c ->
                c.region?.let { ProfileRegion(id = it, name = c.name, number = c.number) }
            },
        ))
        val o = obj(body)
        val prefs = o["prefs"] as? JsonObject
        fun region(old: String?) = if (prefs?.containsKey("region") != true) old
            else str(prefs, "region")?.ifEmpty { null }
                ?.also { r -> if (data.channels.none { it.region == r }) fail(400, "Région inconnue : $r.") }
        fun name(other: Profile?) = (str(o, "name")?.trim()?.ifEmpty { null } ?: fail(400, "Donnez un nom au profil."))
            .also { n ->
                if (n.length > 24) fail(400, "Le nom est trop long (24 caractères au plus).")
                if (list.any { it !== other && it.name.equals(n, true) }) fail(409, "Le profil « $n » existe déjà.")
            }
        fun color(old: String) =
            (str(o, "color") ?: old).also { if (it !in data.colors) fail(400, "Couleur inconnue : $it.") }
        fun favs(j: JsonObject?) = (j?.get("favs") as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            ?.filter { f -> data.channels.any { it.id == f } }?.distinct()

        if (id == null) {
            need(m == "POST")
            if (list.size >= data.maxProfiles) fail(409, "${data.maxProfiles} profils au plus sur ce compte.")
            val p = Profile(
                id = "", name = name(null), color = color(data.colors[list.size % data.colors.size]),
                kid = (o["kid"] as? JsonPrimitive)?.booleanOrNull ?: false, createdAt = now(),
                prefs = ProfilePrefs(favs = favs(prefs) ?: emptyList(), region = region(null)),
            ).copy(id = "p${seq++}")
            list += p
            return json(ProfileResponse(profile = p))
        }
        val i = list.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: fail(404, "Profil introuvable.")
        val p = list[i]
        val updated = when {
            action == null && m == "DELETE" -> { list.removeAt(i); return json(ProfileResponse(profile = p)) }
            action == null && m == "PUT" -> p.copy(
                name = name(p), color = color(p.color), kid = (o["kid"] as? JsonPrimitive)?.booleanOrNull ?: p.kid,
                prefs = p.prefs.copy(region = region(p.prefs.region)),
            )
            action == "prefs" && m == "PUT" ->
                p.copy(prefs = p.prefs.copy(favs = favs(o) ?: fail(400, "Liste de favoris attendue.")))
            action == "number" && m == "POST" -> {
                val c = chan(str(o, "channelId") ?: fail(400, "Indiquez la chaîne."))
                val el = o["number"]
                val num = (el as? JsonPrimitive)?.intOrNull
                if (el != null && el !is JsonNull && num == null || num != null && num !in 1..999) {
                    fail(400, "Numéro invalide : de 1 à 999.")
                }
                val numbers = p.prefs.numbers
                p.copy(prefs = p.prefs.copy(numbers = if (num == null) numbers - c.id else numbers + (c.id to num)))
            }
            else -> badMethod()
        }
        list[i] = updated
        return json(ProfileResponse(profile = updated))
    }

    private fun obj(body: String): JsonObject = if (body.isBlank()) JsonObject(emptyMap()) else try {
        Json.parseToJsonElement(body) as? JsonObject ?: fail(400, "Un objet JSON est attendu.")
    } catch (e: SerializationException) {
        fail(400, "JSON invalide.")
    }

    private fun str(o: JsonObject?, k: String) = (o?.get(k) as? JsonPrimitive)?.takeIf { it.isString }?.content
}

/** `mvn exec:java@server [-Dexec.args="PORT"]`: serves on 127.0.0.1 until stopped. */
fun main(args: Array<String>) {
    System.setProperty("java.awt.headless", "true")
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = TvServer(port, File(args.getOrNull(1) ?: "stubs/server/data.json")).start()
    println("Serveur TV : ${server.baseUrl}")
    println("Comptes (e-mail / mot de passe) :")
    server.accountLines().forEach(::println)
    Thread.currentThread().join()
}
