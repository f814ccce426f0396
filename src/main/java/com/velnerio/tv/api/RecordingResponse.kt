/*
 * Wraps a single Recording, which is required, so decoding fails without it.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class RecordingResponse(
    val recording: Recording,
)
