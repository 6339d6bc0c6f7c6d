package com.gartadex.TiendaAppSaaS.feature.auth.domain

/**
 * Separates a server rejection from a failure that can be retried.
 */
enum class ResultadoEntradaSesion {
    /** Entró: la sesión guardada volvió a funcionar. */
    ENTRO,

    /** El servidor la rechazó. */
    RECHAZADA,

    /** No se logró entrar ahora, pero puede volver a intentarse. */
    NO_DISPONIBLE,
}
