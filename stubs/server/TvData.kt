// Stand-in for the TV server used by the app, for tests and the README window:
// the shape of data.json, the programme schedule, the TOTP codes and the generated images.
package stub.server

import com.velnerio.tv.api.Profile
import com.velnerio.tv.api.Programme
import com.velnerio.tv.api.Radio
import com.velnerio.tv.api.Reason
import com.velnerio.tv.api.Source
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlinx.serialization.Serializable

@Serializable
class TvData(
    /** Anchor of every schedule cycle, in epoch seconds. */
    val epoch: Long,
    val colors: List<String>,
    val maxProfiles: Int = 5,
    val regionNumber: Int = 3,
    val kidsGroup: String,
    val pairSeconds: Int = 300,
    val dvr: Dvr,
    val sources: List<Source>,
    val accounts: List<Account>,
    val schedules: Map<String, List<Prog>>,
    val channels: List<Chan>,
    val radios: List<Radio>,
    val replay: List<Replay>,
) {
    /**
     * The programme airing at [t]: a schedule repeats its programmes forever, anchored at
     * [epoch] plus [shift] minutes, so it never goes stale.
     */
    fun programmeAt(sched: String, shift: Int, t: Double): Programme {
        val progs = schedules[sched] ?: error("programme inconnu : $sched")
        val cycle = progs.sumOf { it.min } * 60L
        val base = epoch + shift * 60L
        var start = base + Math.floorDiv(Math.floor(t).toLong() - base, cycle) * cycle
        for (p in progs) {
            val stop = start + p.min * 60L
            if (t < stop) return Programme(
                title = p.title, subtitle = p.subtitle, description = p.description, category = p.category,
                start = start.toDouble(), stop = stop.toDouble(), image = p.image,
            )
            start = stop
        }
        error("programme introuvable")
    }
}

@Serializable
class Dvr(val quotaMb: Double, val bytesPerSec: Double)

@Serializable
class Account(
    val id: Int,
    val email: String,
    val password: String,
    val name: String,
    val access: Boolean = true,
    val reasons: List<Reason> = emptyList(),
    /** Second step: a base32 secret (or a plain one), null for none. */
    val totp: String? = null,
    val profiles: List<Profile> = emptyList(),
    val recordings: List<Seed> = emptyList(),
)

/** A recording present at start, placed in minutes from the server's start. */
@Serializable
class Seed(val channelId: String, val startMin: Int, val minutes: Int)

@Serializable
class Prog(
    val title: String,
    val min: Int,
    val category: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val image: String? = null,
)

@Serializable
class Chan(
    val id: String,
    val name: String,
    val number: Int,
    val source: String,
    val group: String,
    val logo: String? = null,
    val stream: String? = null,
    val direct: Boolean = true,
    val available: Boolean = true,
    val recordable: Boolean = true,
    val replayId: String? = null,
    val audioGainDb: Double? = null,
    /** Regional variant: the id of its region. */
    val region: String? = null,
    /** Its stream answers 404. */
    val broken: Boolean = false,
    val sched: String,
    val shift: Int = 0,
)

@Serializable
class Replay(
    val id: String,
    val channel: String,
    val number: Int = 0,
    val group: String = "",
    val service: String = "",
    val web: String = "",
    val appBundle: String? = null,
    val appStore: Int? = null,
    val appSchemes: List<String>? = null,
    val logo: String? = null,
    val sched: String,
    val shift: Int = 0,
)

/** RFC 6238 code (HMAC-SHA1, 30 s step, six digits) at epoch second [t]. */
fun totpAt(secret: String, t: Long): String {
    val key = if (Regex("[A-Z2-7]+=*").matches(secret)) base32(secret) else secret.toByteArray()
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
    val h = mac.doFinal(ByteBuffer.allocate(8).putLong(Math.floorDiv(t, 30L)).array())
    val o = h[h.size - 1].toInt() and 15
    val v = (ByteBuffer.wrap(h, o, 4).int and 0x7fffffff) % 1_000_000
    return v.toString().padStart(6, '0')
}

private fun base32(s: String): ByteArray {
    val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    val out = ByteArrayOutputStream()
    var buf = 0
    var bits = 0
    for (c in s.trimEnd('=')) {
        buf = (buf shl 5) or alphabet.indexOf(c)
        bits += 5
        if (bits >= 8) { bits -= 8; out.write((buf shr bits) and 0xff) }
    }
    return out.toByteArray()
}

/** A small PNG of one solid colour chosen from [name]. */
fun solidPng(name: String, w: Int, h: Int): ByteArray {
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xffff) / 65536f, 0.55f, 0.8f))
    g.fillRect(0, 0, w, h)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
