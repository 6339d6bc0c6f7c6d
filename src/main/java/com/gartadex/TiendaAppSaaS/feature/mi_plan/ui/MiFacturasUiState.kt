/*
 * Holds the invoices screen state: a paged list filtered by an optional status, with its own
 * loading flags and message, plus one invoice detail picked by id that loads separately with its
 * own flag and message.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.EstadoFactura
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiFactura

data class MiFacturasUiState(
    val filtro: EstadoFactura? = null,
    val listado: List<MiFactura> = emptyList(),
    val pagina: Int = 0,
    val ultimaPagina: Boolean = true,
    val cargandoListado: Boolean = false,
    val listadoCargado: Boolean = false,
    val mensaje: String? = null,
    val detalleId: Long? = null,
    val detalle: MiFactura? = null,
    val cargandoDetalle: Boolean = false,
    val mensajeDetalle: String? = null,
)
