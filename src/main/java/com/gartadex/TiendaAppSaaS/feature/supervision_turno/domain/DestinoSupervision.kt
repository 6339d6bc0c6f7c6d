package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

/**
 * Destino de navegación asociado a una fila o bloque de la hoja de supervisión.
 */
sealed interface DestinoSupervision {

    /** Fondo de caja. */
    data object Fondo : DestinoSupervision

    /** Ventas. */
    data object Ventas : DestinoSupervision

    /** Un movimiento de caja por id. */
    data class Movimiento(val id: Long) : DestinoSupervision

    /** Un gasto por id. */
    data class Gasto(val id: Long) : DestinoSupervision

    /** Una compra por id. */
    data class Compra(val id: Long) : DestinoSupervision
}
