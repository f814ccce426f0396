package com.velnerio.tv.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Rafraichissement automatique toutes les 2 min des chaines et des enregistrements.
 */
suspend fun autoRefresh(scope: CoroutineScope) {
    while (scope.isActive) {
        // The wait comes first, so the first refresh runs two minutes after start.
        delay(120_000L)
        // Checked again after the wait so a scope cancelled meanwhile starts no final load.
        if (!scope.isActive) break
        App.loadChannels(manual = false)
        App.loadRecordings(manual = false)
    }
}
