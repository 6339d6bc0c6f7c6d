/*
 * Groups the callbacks that a client list screen can invoke for search, filtering, paging,
 * refresh, opening or creating a client, panel handling and export, with every callback defaulting
 * to a no-op so a caller only supplies the ones it handles.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * As a data class, its equality compares each lambda property, so two instances built from
 * different lambda objects are not equal even when they behave the same.
 */
data class ClientesActions(
    val updateBusqueda: (String) -> Unit = {},
    val buscar: () -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (ClienteFiltroDraft) -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (ClienteFiltroCampo) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirCliente: (Long) -> Unit = {},
    val editarCliente: (Long) -> Unit = {},
    val nuevoCliente: () -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val escapePanel: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
)
