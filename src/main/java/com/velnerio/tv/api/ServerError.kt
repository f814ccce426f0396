/*
 * Models an error body the server may return, decoded with kotlinx.serialization.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode.
 */
@Serializable
data class ServerError(
    val error: String = "",
    val code: String? = null,
    val ip: String? = null,
    val retryAfter: Int? = null
)
