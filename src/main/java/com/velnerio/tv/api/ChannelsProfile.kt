package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Profile attached to a channels response.
 */
@Serializable
data class ChannelsProfile(
    val id: String,
    val name: String = "",
    val color: String? = null,
    val kid: Boolean? = null,
    val changed: List<String>? = null,
)
