package com.velnerio.tv.ui

import com.velnerio.tv.api.Radio

// Default content type for grid items: every item maps to null.
object RadiosGridItemsDefaultKey : (Radio) -> Any? by { null }
