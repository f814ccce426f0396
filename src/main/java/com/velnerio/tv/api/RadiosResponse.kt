/*
 * Decoded radio list payload: missing radios become empty, missing groups become null.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class RadiosResponse(
    val radios: List<Radio> = emptyList(),
    val groups: List<String>? = null,
)
