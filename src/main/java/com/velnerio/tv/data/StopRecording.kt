/*
 * Stops a recording by id, then reloads the recordings list; any failure becomes a notice instead
 * of an exception.
 */
package com.velnerio.tv.data

import com.velnerio.tv.api.Recording
import com.velnerio.tv.api.TvClient
import com.velnerio.tv.api.TvException

/** Stoppe un enregistrement en cours, puis rafraichit la liste. */
suspend fun stopRecording(rec: Recording) {
    try {
        TvClient.stopRecording(rec.id)
        App.loadRecordings(manual = false)
    } catch (e: TvException) {
        App.notify("Impossible", e.message)
    } catch (_: Exception) {
        // Errors other than TvException show the generic unreachable message, not their own text.
        App.notify("Impossible", TvException.unreachable().message)
    }
}
