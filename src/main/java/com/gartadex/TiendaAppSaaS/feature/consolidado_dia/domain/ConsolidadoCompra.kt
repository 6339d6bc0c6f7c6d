/*
 * Holds one purchase row of the daily consolidated report, with its amounts and a derived label
 * for the supplier document.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class ConsolidadoCompra(
    val compraId: Long,
    val numeroInterno: Long,
    val fechaRegistro: LocalDateTime?,
    val nombreProveedor: String,
    val tipoDocumento: String?,
    val serieDocumento: String?,
    val numeroDocumento: String?,
    val condicionPago: String?,
    val total: Decimal,
    val saldoPendiente: Decimal,
    val pagadoHoy: Decimal,
    val formaPago: String?,
) {
    /**
     * Joins the non-blank series and number with a dash, so F001 and 123 give F001-123, one alone
     * appears with no dash, and neither gives Sin documento.
     */
    val documento: String
        get() = listOfNotNull(
            serieDocumento?.takeIf { it.isNotBlank() },
            numeroDocumento?.takeIf { it.isNotBlank() },
        ).joinToString("-").ifBlank { "Sin documento" }
}
