package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

// Default content type for grid items: every item maps to null.
object RadiosGridItemsDefaultContentType : (Radio) -> Any? by { null }
