/*
 * Serializable radio station record; number, group and logo may be missing from decoded input.
 */
package com.velnerio.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class Radio(
    val id: String,
    val name: String,
    val number: Int = 0,
    val group: String = "",
    val logo: String? = null,
    val streamUrl: String,
) {
    /**
     * Computed on every read, so it is neither stored nor serialized.
     */
    val initials: String get() = initialsOf(name)
}
