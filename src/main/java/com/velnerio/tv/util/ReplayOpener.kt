package com.velnerio.tv.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.velnerio.tv.api.ReplayChannel

/**
 * Ouvre le replay d'une chaîne chez son diffuseur : son application (lancement du paquet,
 * sinon l'un de ses schémas), à défaut sa page web.
 */
object ReplayOpener {
    /** Ce qui n'a pas pu être ouvert, en clair pour la boîte de dialogue. */
    data class Failure(val title: String, val detail: String)

    /** Null quand une activité a pris le replay ; sinon la raison, pour la dialogue. */
    fun open(context: Context, entry: ReplayChannel): Failure? {
        val pm = context.packageManager
        // App first, then its schemes ("tf1" or "tf1://…"), then the web page: the first one that
        // resolves wins.
        val intent = entry.appBundle?.let { pm.getLaunchIntentForPackage(it) }
            ?: entry.appSchemes.orEmpty()
                .map { s -> view(if (":" in s) s else "$s://") }
                .firstOrNull { it.resolveActivity(pm) != null }
            ?: entry.web.takeIf { it.isNotBlank() }?.let(::view)
                ?.takeIf { it.resolveActivity(pm) != null }
            ?: return failure(entry)
        return try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            null
        } catch (e: ActivityNotFoundException) {
            failure(entry)
        }
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    private fun failure(entry: ReplayChannel): Failure {
        val name = entry.service.ifBlank { entry.channel }
        val detail = if (entry.web.isNotBlank())
            "Ni l'application $name ni sa page ${entry.web} ne s'ouvrent sur ce téléviseur."
        else "Aucune application de ce téléviseur n'ouvre le replay de $name."
        return Failure("Impossible d'ouvrir $name", detail)
    }
}
