package com.velnerio.tv.api

import kotlinx.serialization.Serializable

// Référence de région ; seul l'id est obligatoire.

@Serializable
data class ProfileRegion(
    val id: String,
    val name: String = "",
    val number: Int? = null,
)
