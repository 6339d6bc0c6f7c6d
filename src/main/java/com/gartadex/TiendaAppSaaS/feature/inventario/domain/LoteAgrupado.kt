package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Vista agregada de un lote: una sola fila aunque el lote tenga existencia en
 * varias bodegas. Presentación multi-bodega: la cantidad total es la suma de
 * las filas por bodega y el desglose por bodega se conserva en [porBodega].
 */
data class LoteAgrupado(
    val id: Long,
    val numeroLote: String?,
    val loteInterno: String?,
    val tipoOrigen: String?,
    val referenciaId: Long?,
    val fechaVencimiento: String?,
    val fechaIngreso: String?,
    val requiereVencimiento: Boolean,
    val estadoVencimiento: String?,
    val diasParaVencer: Long?,
    val cantidadInicial: Decimal,
    val costoUnitario: Decimal,
    val costoTotalInicial: Decimal,
    val cantidadDisponible: Decimal,
    val agotado: Boolean,
    val porBodega: List<LoteBodegaCantidad>,
)
