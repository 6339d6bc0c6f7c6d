package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

/**
 * Línea de venta cobrada por debajo del costo. fecha/numeroVenta son opcionales.
 */
data class VentaBajoCostoLinea(
    val ventaId: Long,
    val numeroVenta: Long?,
    val fecha: LocalDateTime?,
    val presentacion: String?,
    val factor: Decimal,
    val cantidadPresentacion: Decimal,
    val cantidadBase: Decimal,
    val cobradoQ: Decimal,
    val costoQ: Decimal,
    val perdidaQ: Decimal
)
