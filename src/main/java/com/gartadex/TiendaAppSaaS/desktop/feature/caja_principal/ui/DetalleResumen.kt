/*
 * A sealed set of detail kinds, so a `when` over them can be exhaustive; four carry only a Long
 * id, the rest hold a movement response, an AccionCaja, or nothing.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse

/** Detalle del resumen de la caja principal. */
sealed interface DetalleResumen {
    data class Venta(val id: Long) : DetalleResumen
    data class Cotizacion(val id: Long) : DetalleResumen
    data class Gasto(val id: Long) : DetalleResumen
    data class Compra(val id: Long) : DetalleResumen
    /**
     * Unlike the id-only cases, this one holds the whole response object.
     */
    data class Movimiento(val movimiento: MovimientoFuenteResponse) : DetalleResumen
    /**
     * A data object has one instance and carries no fields.
     */
    data object Cierre : DetalleResumen
    data class Accion(val accion: AccionCaja) : DetalleResumen
}
