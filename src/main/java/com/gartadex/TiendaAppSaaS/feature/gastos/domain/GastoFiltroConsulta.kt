package com.gartadex.TiendaAppSaaS.feature.gastos.domain

/**
 * Filtros opcionales del listado de gastos.
 */
data class GastoFiltroConsulta(
    val estado: String? = null,
    val clasificacionContableId: Short? = null,
    val cuentaContableId: Int? = null,
    val tipoGasto: String? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val aperturaCajaId: Long? = null,
)
