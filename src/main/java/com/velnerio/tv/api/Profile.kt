package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so a payload holding only id still decodes.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String = "",
    val color: String = "violet",
    val kid: Boolean = false,
    val createdAt: Double? = null,
    val prefs: ProfilePrefs = ProfilePrefs(),
) {
    /** Single uppercase initial of the name, or "?" when the name is blank. */
    val initial: String get() = name.trim().take(1).uppercase().ifEmpty { "?" }
}
