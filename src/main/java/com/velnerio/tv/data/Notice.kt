package com.velnerio.tv.data

/** Notice (toast) avec horodatage. */
data class Notice(val title: String, val detail: String? = null, val at: Long = System.currentTimeMillis())
