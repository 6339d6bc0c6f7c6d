/*
 * Bundles the screen's callbacks into one value; every default does nothing, so callers pass only
 * the handlers they actually use.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

data class EstadoCuentaAcciones(
    val recargar: () -> Unit = {},
    val abrirVenta: (Long) -> Unit = {},
    val cerrarVenta: () -> Unit = {},
    val escape: () -> Boolean = { false },
    val abrirCobro: () -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {}
)
