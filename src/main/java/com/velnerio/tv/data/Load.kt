/*
 * Models a loading state: in progress, done, or failed with its TvException.
 */
package com.velnerio.tv.data

import com.velnerio.tv.api.TvException

sealed class Load {
    object Loading : Load()
    object Ready : Load()
    data class Failed(val error: TvException) : Load()
}
