/*
 * Holds one serializable programme entry whose start and stop are epoch seconds; it derives live
 * progress from the system clock and formats its time range as French hour strings.
 */
package com.velnerio.tv.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Programme(
    val title: String = "",
    val subtitle: String? = null,
    val description: String? = null,
    val category: String? = null,
    val start: Double = 0.0,
    val stop: Double = 0.0,
    val image: String? = null,
) {
    /** Progression 0..1 entre le début et la fin ; 0 si la durée est nulle ou négative */
    val progress: Float
        get() {
            val dur = stop - start
            if (dur <= 0) return 0f
            // Converts milliseconds to seconds to match start and stop, so start=1000, stop=2000
            // at now=1500 gives 0.5.
            val now = System.currentTimeMillis() / 1000.0
            return ((now - start) / dur).coerceIn(0.0, 1.0).toFloat()
        }

    val timeRange: String get() = "${heure(start)} – ${heure(stop)}"

    companion object {
        /**
         * Uses the JVM default time zone, yielding text like "20h45".
         */
        private val fmt = SimpleDateFormat("HH'h'mm", Locale.FRANCE)
        fun heure(t: Double): String = fmt.format(Date((t * 1000).toLong()))
    }
}
