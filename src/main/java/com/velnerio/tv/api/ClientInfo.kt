package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/** Infos du client : id et nom. */
@Serializable
data class ClientInfo(
    val id: Int = 0,
    val name: String? = null,
)
