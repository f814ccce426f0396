/*
 * Serializable session data; a missing reasons field decodes as an empty list.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val token: String,
    val clientId: Int,
    val clientName: String,
    val reasons: List<String> = emptyList()
)
