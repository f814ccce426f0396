/*
 * Keys grid items by recording id, so ids must be unique within one grid.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.Recording

internal object RecordingsGridKey : (Recording) -> Any by Recording::id
