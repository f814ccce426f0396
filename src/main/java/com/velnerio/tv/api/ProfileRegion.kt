package com.velnerio.tv.api

import kotlinx.serialization.Serializable

// Referência de região; só o id é obrigatório.

@Serializable
data class ProfileRegion(
    val id: String,
    val name: String = "",
    val number: Int? = null,
)
