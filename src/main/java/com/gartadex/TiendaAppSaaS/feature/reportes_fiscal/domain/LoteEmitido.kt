package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

/**
 * Lote al que se le emitió documento FEL.
 */
data class LoteEmitido(
    val documentoFelId: Long,
    val serie: String?,
    val numero: String?,
    val lote: LoteConsolidacion,
    val total: Decimal,
    /** Fecha/hora de la primera venta del lote. */
    val primeraVenta: LocalDateTime,
) {
    /** Serie y número unidos por guion, o null si no hay ninguno. */
    val serieNumero: String? get() = listOfNotNull(serie, numero).joinToString("-").ifBlank { null }
}
