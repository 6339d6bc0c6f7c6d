package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import kotlinx.datetime.LocalDate

/**
 * Última compra de un producto.
 *
 * [avancePct] = unidades vendidas desde la compra / [unidadesBase] compradas,
 * en porcentaje acotado a 0..100.
 */
data class UltimaCompra(
    val compraId: Long,
    val fecha: LocalDate,
    val proveedorId: Long?,
    val proveedor: String,
    val presentacion: String,
    val factor: Double,
    val cantidad: Double,
    val unidadesBase: Double,
    val costoUnitario: Double?,
    val vendidoDesde: Double,
) {
    /**
     * Zero or negative base yields 0 instead of dividing; 30 sold of 20 bought gives 150, clamped
     * to 100.
     */
    val avancePct: Double
        get() = if (unidadesBase > 0) (vendidoDesde / unidadesBase * 100).coerceIn(0.0, 100.0) else 0.0
}
