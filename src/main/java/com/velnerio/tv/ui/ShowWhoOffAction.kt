package com.velnerio.tv.ui

import com.velnerio.tv.data.App

/** Turns [App.showWho] off. */
internal val showWhoOff: () -> Unit = { App.showWho(false) }
