/*
 * Serializable response with profiles, a max count, colors and regions, where fields missing from
 * the input take the listed defaults.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class ProfilesResponse(
    val profiles: List<Profile> = emptyList(),
    val max: Int = 5,
    val colors: List<String> = emptyList(),
    val regionNumber: Int = 3,
    val regions: List<ProfileRegion> = emptyList(),
)
