package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Only key is required; every other field falls back to its default when absent.
 */
@Serializable
data class Source(
    val key: String,
    val label: String = "",
    val enabled: Boolean = false,
    val channels: Int = 0,
    /** Non-null = plafond de flux. null = pas plafonné. */
    val maxStreams: Int? = null,
    val note: String? = null,
)
