package com.velnerio.tv.ui

import com.velnerio.tv.data.App

/** Loads every channel source through [App.loadAll]. */
internal val loadAllChannels: () -> Unit = { App.loadAll() }
