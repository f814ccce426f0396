/*
 * Holds a serializable response pairing client info with access details and an optional expiry.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * A payload may omit expiresAt, which then decodes as null.
 */
@Serializable
data class MeResponse(val client: ClientInfo, val access: Access, val expiresAt: Double? = null)
