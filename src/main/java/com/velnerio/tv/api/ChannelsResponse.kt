/*
 * Decoded channels response: channel list, optional sources and profile, generation time.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so payloads missing any field still decode.
 */
@Serializable
data class ChannelsResponse(
    val channels: List<Channel> = emptyList(),
    val sources: List<Source>? = null,
    val profile: ChannelsProfile? = null,
    val generatedAt: Double = 0.0,
)
