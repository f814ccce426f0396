package com.velnerio.tv.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Recharge les quatre catalogues en parallèle, puis démarre le
 * rafraîchissement automatique une fois qu'ils ont tous été chargés.
 */
suspend fun CoroutineScope.loadAllBody() {
    listOf(
        async { App.loadChannels() },
        async { App.loadRadios() },
        async { App.loadReplay() },
        async { App.loadRecordings() },
    ).awaitAll()
    // Reached only when all four loads complete; if any throws, awaitAll rethrows it and
    // auto-refresh never starts.
    App.startAutoRefresh()
}
