package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * Un lote consolidado: grupo de ventas asociadas a una apertura de caja y turno.
 *
 * @param aperturaCajaId id de la apertura de caja del lote (o null).
 * @param numeroTurno número del turno (o null).
 * @param ventaIds ids de las ventas incluidas, en orden original.
 */
data class LoteConsolidacion(
    val aperturaCajaId: Long?,
    val numeroTurno: Long?,
    val ventaIds: List<Long>,
) {
    /** Clave estable del lote: ids de venta ordenados y unidos por coma. */
    val clave: String get() = claveDe(ventaIds)

    companion object {
        // Numeric sort makes the key order-independent: [30, 5, 12] and [5, 12, 30] both give
        // "5,12,30". Duplicate ids are kept.
        fun claveDe(ventaIds: List<Long>): String = ventaIds.sorted().joinToString(",")
    }
}
