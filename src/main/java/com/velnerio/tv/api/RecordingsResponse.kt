/*
 * Holds a list of recordings and optional DvrStatus; missing fields become empty list or null.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class RecordingsResponse(
    val recordings: List<Recording> = emptyList(),
    val dvr: DvrStatus? = null,
)
