package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Snapshot del consumo del periodo actual.
 */
data class ConsumoFel(
    val periodo: String?,
    val consumoMesActual: Long?,
    val precioPorDte: Decimal?,
    val modalidadCobro: ModalidadCobroFel?,
    val tarifaNombre: String?
)
