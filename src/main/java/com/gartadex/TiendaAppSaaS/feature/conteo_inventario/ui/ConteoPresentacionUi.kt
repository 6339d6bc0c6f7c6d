package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Presentación de item para uso en la capa UI del conteo de inventario.
 */
data class ConteoPresentacionUi(
    val id: Long,
    val nombre: String,
    val unidadAbrev: String,
    val esBase: Boolean = false,
    val factor: Decimal? = null,
    val codigosBarras: List<String> = emptyList(),
    val visibleEnInventario: Boolean = true,
)
