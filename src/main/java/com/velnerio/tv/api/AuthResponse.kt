/*
 * Defines a serializable data holder for one API response body, with twelve optional fields.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding still succeeds when keys are absent, and callers
 * must null-check every field.
 */
@Serializable
data class AuthResponse(
    val token: String? = null,
    val pending: Boolean? = null,
    val requiresTOTP: Boolean? = null,
    val totpToken: String? = null,
    val client: ClientInfo? = null,
    val access: Access? = null,
    val code: String? = null,
    val display: String? = null,
    val secret: String? = null,
    val url: String? = null,
    val expiresIn: Int? = null,
    val interval: Int? = null,
)
