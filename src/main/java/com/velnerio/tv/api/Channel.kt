package com.velnerio.tv.api

import kotlin.math.pow
import kotlinx.serialization.Serializable

/**
 * Every field but id and name has a default, so payloads that omit them still deserialize.
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val number: Int = 0,
    val source: String = "",
    val group: String? = null,
    val logo: String? = null,
    val direct: Boolean = false,
    val streamUrl: String? = null,
    val now: Programme? = null,
    val next: Programme? = null,
    val available: Boolean? = null,
    val replayId: String? = null,
    val replayService: String? = null,
    val recordable: Boolean? = null,
    val fast: Boolean? = null,
    val audioGainDb: Double? = null,
) {
    /**
     * A missing availability flag counts as available, and isRecordable inherits that default.
     */
    val isAvailable: Boolean get() = available ?: true

    /** Linear volume for a negative dB gain (floored at -30 dB); full volume otherwise. */
    val playerVolume: Float
        get() = audioGainDb
            ?.takeIf { it < 0 }
            ?.let { 10.0.pow(maxOf(-30.0, it) / 20.0).toFloat() }
            ?: 1f

    /** Recordable when available, not flagged as non-recordable, and a stream URL is known. */
    val isRecordable: Boolean
        get() = isAvailable && (recordable ?: true) && streamUrl != null

    /**
     * Zero or negative numbers mean no channel number, so they show as a dash instead of "0".
     */
    val displayNumber: String get() = if (number > 0) number.toString() else "—"
}
