package com.velnerio.tv.api

import kotlinx.serialization.Serializable

/**
 * Whether watching is allowed, with the reasons and an optional minMobileGo value.
 */
@Serializable
data class Access(
    val allowed: Boolean = false,
    val reasons: List<Reason>? = null,
    val minMobileGo: Int? = null,
)
