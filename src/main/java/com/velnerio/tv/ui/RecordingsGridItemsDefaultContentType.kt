package com.velnerio.tv.ui

import com.velnerio.tv.api.Recording

// Default content type for grid items: every item maps to null.
object RecordingsGridItemsDefaultContentType : (Recording) -> Any? by { null }
