/*
 * Groups the callbacks a conteos screen can fire into one immutable value, so the screen receives
 * a single object instead of many separate lambdas. Each callback defaults to a no-op, so a caller
 * sets only the handlers it needs.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse

/**
 * As a data class, copy() can swap one handler and keep the rest unchanged.
 */
data class ConteosActions(
    val updateBusqueda: (String) -> Unit = {},
    val cambiarFiltro: (ConteoFiltroTab) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirDesdeLista: (ConteoResumenResponse) -> Unit = {},
    val verDetalle: (ConteoResumenResponse) -> Unit = {},
    val registrar: (ConteoResumenResponse) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val atras: () -> Unit = {},
    val nuevaRevision: () -> Unit = {},
    val nuevoInicial: () -> Unit = {},
    val onCrearInicialObservacion: (String) -> Unit = {},
    val onConfirmarCrearInicial: () -> Unit = {},
    val onCerrarCrearInicial: () -> Unit = {},
    val abrirFiltros: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (ConteoFiltroCampo) -> Unit = {},
)
