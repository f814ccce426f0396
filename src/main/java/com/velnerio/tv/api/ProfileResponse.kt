/*
 * Serializable wrapper that holds one Profile under a profile key.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class ProfileResponse(val profile: Profile)
