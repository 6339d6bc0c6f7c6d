package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class VentaGanancia(
    val ventaId: Long,
    val numeroInterno: Long,
    /** Fecha y hora de la venta. */
    val fecha: LocalDateTime,
    val cliente: String,
    val total: Decimal,
    val costo: Decimal,
    val lineas: Long,
    /** Cuántas de las [lineas] de esta nota traen un costo estimado y no el costo real. */
    val lineasEstimadas: Long,
) {
    /**
     * Uses costo as given, so it may be partly estimated (see esEstimada). Example: total 250,
     * costo 180 gives 70.
     */
    val ganancia: Decimal get() = total - costo

    /** Lleva al menos una línea con costo estimado. */
    val esEstimada: Boolean get() = lineasEstimadas > 0
}
