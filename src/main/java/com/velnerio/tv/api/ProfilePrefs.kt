package com.velnerio.tv.api

import kotlinx.serialization.Serializable

// Préférences du profil.

@Serializable
data class ProfilePrefs(
    val favs: List<String> = emptyList(),
    val recents: List<String> = emptyList(),
    val mosaic: List<String> = emptyList(),
    val numbers: Map<String, Int> = emptyMap(),
    val region: String? = null,
    val lastChannel: String? = null,
)
