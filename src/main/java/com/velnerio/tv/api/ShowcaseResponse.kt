/*
 * Serializable payload whose channel list decodes as empty when the field is absent.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class ShowcaseResponse(
    val channels: List<ShowcaseEntry> = emptyList(),
)
