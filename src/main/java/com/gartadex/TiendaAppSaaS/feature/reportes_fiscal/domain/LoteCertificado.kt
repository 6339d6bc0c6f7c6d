package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Lote certificado: identificador del documento FEL y su referencia de serie/número,
 * más el monto total y las ventas incluidas en el lote.
 */
data class LoteCertificado(
    val documentoFelId: Long?,
    val serie: String?,
    val numero: String?,
    val montoTotal: Decimal,
    val ventaIds: List<Long>,
)
