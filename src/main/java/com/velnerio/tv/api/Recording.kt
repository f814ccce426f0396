package com.velnerio.tv.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

import kotlinx.serialization.Serializable

/**
 * Un enregistrement DVR.
 *
 * Les horodatages (`start`, `stop`, `startedAt`, etc.) sont des secondes Unix
 * en `Double`, comme [Programme]. `status` ∈ {scheduled, recording, done, failed} ;
 * [partial] signale un enregistrement incomplet, indépendamment du statut.
 */
@Serializable
data class Recording(
    val id: String,
    val channelId: String = "",
    val channelName: String = "",
    val channelNumber: Int = 0,
    val logo: String? = null,
    val title: String = "",
    val subtitle: String? = null,
    val description: String? = null,
    val category: String? = null,
    val image: String? = null,
    val start: Double = 0.0,
    val stop: Double = 0.0,
    val status: String = "failed",
    val startedAt: Double? = null,
    val endedAt: Double? = null,
    val durationSec: Double? = null,
    val bytes: Double? = null,
    val partial: Boolean? = null,
    val error: String? = null,
    val note: String? = null,
    /** URL de lecture — null si l'enregistrement n'est pas jouable. */
    val streamUrl: String? = null
) {
    val isPlayable: Boolean get() = streamUrl != null

    /** Enregistrement en cours. */
    val isRecording: Boolean get() = status == "recording"

    /** Enregistrement programmé, à venir. */
    val isScheduled: Boolean get() = status == "scheduled"

    /** Terminé, réussi ou non. */
    val isFinished: Boolean get() = status == "done" || status == "failed"

    /** Plage horaire, de l'heure de début à l'heure de fin. */
    val timeRange: String get() = "${Programme.heure(start)} – ${Programme.heure(stop)}"

    /**
     * Jour ("Aujourd'hui", "Demain", "Hier" ou la date) suivi de la plage horaire.
     */
    val whenText: String
        get() {
            val date = Date((start * 1000).toLong())
            val jour = SimpleDateFormat("yyyyMMdd", Locale.FRANCE)
            val aujourd = jour.format(Date())
            // Today, tomorrow and yesterday are matched by their yyyyMMdd string in the device's
            // default time zone, taking now plus or minus 24 hours.
            val demain = jour.format(Date(System.currentTimeMillis() + 86_400_000L))
            val hier = jour.format(Date(System.currentTimeMillis() - 86_400_000L))
            val jourStr = when (jour.format(date)) {
                aujourd -> "Aujourd'hui"
                demain -> "Demain"
                hier -> "Hier"
                else -> SimpleDateFormat("EEE d MMM", Locale.FRANCE).format(date)
            }
            return "$jourStr · $timeRange"
        }

    /** "45 min", "2 h 10" — null si inconnue ou nulle. */
    val durationText: String?
        get() {
            val s = durationSec ?: return null
            if (s <= 0) return null
            // Rounds to the nearest second, then integer division drops leftover seconds: 3725 s
            // gives 62 min, shown as "1 h 02".
            val totalMin = (Math.round(s).toInt() / 60)
            // A positive duration under a minute, such as 30 s, gives 0 min here and is shown as
            // "1 min".
            if (totalMin < 60) return "${max(totalMin, 1)} min"
            val h = totalMin / 60
            val m = totalMin % 60
            return if (m == 0) "$h h" else "$h h ${m.toString().padStart(2, '0')}"
        }

    /** "8,0 Go", "512 Mo" — null si inconnue ou nulle. */
    val sizeText: String?
        get() {
            val b = bytes ?: return null
            if (b <= 0) return null
            // Uses decimal units, not 1024 ones. 8 000 000 000 gives "8,0 Go" with a French comma,
            // and 512 400 000 gives "512 Mo", cut down rather than rounded.
            return if (b >= 1_000_000_000) {
                "%.1f Go".format(Locale.FRANCE, b / 1_000_000_000.0)
            } else {
                "${(b / 1_000_000.0).toInt()} Mo"
            }
        }

    /** Ligne de détail selon le statut : plage, date, durée et taille, ou erreur. */
    val detail: String
        get() = when {
            isRecording -> "En cours · $timeRange"
            isScheduled -> whenText
            status == "done" -> {
                val tailles = listOfNotNull(durationText, sizeText)
                // A finished recording with neither a duration nor a size falls back to its day
                // and time range.
                val base = if (tailles.isEmpty()) whenText else tailles.joinToString(" · ")
                // The incomplete mark is added only to "done" recordings.
                if (partial == true) "$base · incomplet" else base
            }
            else -> error ?: "Échec"
        }

    /**
     * [Channel] éphémère permettant de lire l'enregistrement avec le lecteur des
     * chaînes ; son id est préfixé par "rec:".
     */
    val asChannel: Channel
        get() = Channel(
            "rec:$id",
            title,
            0,
            "dvr",
            channelName,
            logo,
            false,
            streamUrl,
            available = isPlayable,
        )
}
