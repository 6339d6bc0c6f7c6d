/*
 * Bundles the handlers for searching, filtering, paging, view mode, detail panel, export and
 * import into one immutable value that is passed around as a unit; any handler not supplied keeps
 * its default.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Each handler but importar defaults to an empty lambda, so calling an unwired one does nothing;
 * importar defaults to null, so callers must null-check it before invoking. Data class equality
 * compares lambdas by reference, so two instances built with fresh lambdas are never equal.
 */
data class ProductosActions(

    val updateBusqueda: (String) -> Unit = {},
    val buscar: () -> Unit = {},
    val buscarCodigo: (String) -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val cerrarAvisoBusqueda: () -> Unit = {},

    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (ProductoFiltros) -> Unit = {},
    val seleccionarDepartamento: (DepartamentoFiltroResponse?) -> Unit = {},
    val reintentarDepartamentos: () -> Unit = {},
    val reintentarCategorias: (Long) -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (ProductoFiltroCampo) -> Unit = {},

    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val setViewMode: (ProductosViewMode) -> Unit = {},
    val toggleCostos: () -> Unit = {},

    val abrirProducto: (Long) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},

    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
    val cerrarAvisoListado: () -> Unit = {},
    val nuevoProducto: () -> Unit = {},
    val importar: (() -> Unit)? = null,
)
