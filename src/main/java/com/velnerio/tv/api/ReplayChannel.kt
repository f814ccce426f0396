package com.velnerio.tv.api

import kotlinx.serialization.Serializable

// ─── Replays ────────────────────────────────────────────────────────────────

@Serializable
data class ReplayChannel(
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
    val now: Programme? = null,
    val next: Programme? = null,
) {
    /** Display number, or an em-dash when unnumbered. */
    val displayNumber: String
        get() = if (number > 0) number.toString() else "—"

    /** Initials derived from the channel name. */
    val initials: String
        get() = initialsOf(channel)
}
