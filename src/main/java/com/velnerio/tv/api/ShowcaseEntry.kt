/*
 * Serializable entry where only id must be present; name and logo are optional.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class ShowcaseEntry(
    val id: String,
    val name: String = "",
    val logo: String = "",
)
