/*
 * Groups the callbacks a supplier list screen fires for search, filter drafts, paging, opening or
 * editing a supplier by Long id, panel handling and export in an ExportFormato.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Every callback defaults to a no-op, so callers can pass only the handlers they wire, and unwired
 * events are silently ignored.
 */
data class ProveedoresActions(
    val updateBusqueda: (String) -> Unit = {},
    val buscar: () -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (ProveedorFiltroDraft) -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (ProveedorFiltroCampo) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirProveedor: (Long) -> Unit = {},
    val editarProveedor: (Long) -> Unit = {},
    val nuevoProveedor: () -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val escapePanel: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {}
)
