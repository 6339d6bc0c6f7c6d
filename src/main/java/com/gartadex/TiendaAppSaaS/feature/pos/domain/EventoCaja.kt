package com.gartadex.TiendaAppSaaS.feature.pos.domain

/**
 * Evento de caja en vivo.
 */
sealed interface EventoCaja {
    /** Suscripción abierta. */
    data object Conectado : EventoCaja

    /** Cambio en un dato de la caja, identificado por su tag. */
    data class Cambio(val tag: String, val referenciaId: Long?, val cajaId: Long?) : EventoCaja

    /** Suscripción cerrada. */
    data object Cerrado : EventoCaja

    /** Fallo de la suscripción; sinPermiso indica si fue por falta de permiso. */
    data class Error(val sinPermiso: Boolean) : EventoCaja
}
