/*
 * Describes a server failure as an IOException carrying a kind, a user-facing hint and a retry
 * delay.
 */
package com.velnerio.tv.api

import java.io.IOException

class TvException(
    val kind: Kind,
    message: String,
    /** Phrase d'action proposée à l'utilisateur du TV. */
    val hint: String = "",
    /** Délai avant de réessayer. */
    val retryAfter: Int = 0,
) : IOException(message) {
    enum class Kind {
        OFF_NETWORK,
        REFUSED,
        BUSY,
        AUTH_REQUIRED,
        NO_ACCESS,
        LOGIN,
        PAIR_EXPIRED,
        UNREACHABLE,
        SERVER,
    }

    /**
     * True for exactly four kinds (AUTH_REQUIRED, NO_ACCESS, LOGIN, PAIR_EXPIRED); BUSY, SERVER
     * and the others are false.
     */
    val isAuth: Boolean
        get() = kind == Kind.AUTH_REQUIRED || kind == Kind.NO_ACCESS ||
            kind == Kind.LOGIN || kind == Kind.PAIR_EXPIRED

    companion object {
        /**
         * Builds an UNREACHABLE error with a fixed message and hint, leaving retryAfter at 0.
         */
        fun unreachable() = TvException(
            Kind.UNREACHABLE,
            "Le serveur VELNERIO TV est injoignable.",
            "Vérifiez que le serveur est allumé et que l'adresse est la bonne.",
        )
    }
}
