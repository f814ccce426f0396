/*
 * Serializable pair of kind and label strings, both optional when decoded.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class Reason(
    val kind: String = "",
    val label: String = "",
)
