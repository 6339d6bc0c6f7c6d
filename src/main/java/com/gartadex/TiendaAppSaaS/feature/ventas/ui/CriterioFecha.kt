package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.datetime.LocalDate

/**
 * Criterio de fecha de una venta.
 */
sealed interface CriterioFecha {
    /** La fecha coincide. */
    data object Igual : CriterioFecha

    /** Venta editable, con sus [dias] y su [fechaVenta]. */
    data class Editable(val dias: Int, val fechaVenta: LocalDate) : CriterioFecha

    /** Venta forzada, con sus [dias] y su [fechaVenta]. */
    data class Forzado(val dias: Int, val fechaVenta: LocalDate) : CriterioFecha

    /** Criterio desconocido. */
    data object Desconocido : CriterioFecha
}
