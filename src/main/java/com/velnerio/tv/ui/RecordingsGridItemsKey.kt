/*
 * Maps a grid index to the key that key gives for the recording at that index.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Recording

class RecordingsGridItemsKey(
    private val key: (Recording) -> Any,
    private val items: List<Recording>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
