/*
 * Holds the replay channel list decoded from a server reply.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * An absent channels key decodes to an empty list.
 */
@Serializable
data class ReplayResponse(
    val channels: List<ReplayChannel> = emptyList()
)
