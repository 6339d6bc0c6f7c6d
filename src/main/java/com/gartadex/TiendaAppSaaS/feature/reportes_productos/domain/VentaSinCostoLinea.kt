/*
 * Immutable record of one sale line: sale id, optional sale number and timestamp, presentation
 * with its factor and quantities, and the amount charged.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class VentaSinCostoLinea(
    val ventaId: Long,
    val numeroVenta: Long?,
    val fecha: LocalDateTime?,
    val presentacion: String?,
    val factor: Decimal,
    val cantidadPresentacion: Decimal,
    val cantidadBase: Decimal,
    val cobradoQ: Decimal
)
