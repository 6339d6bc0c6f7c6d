/*
 * Bundles UI event callbacks into one immutable value, so composables can take a single parameter
 * instead of many separate lambdas. The values cover search, tab, filter, paging, panel, export
 * and form actions. Each callback defaults to a no-op, so a caller supplies only the ones it
 * handles.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Because every field defaults to an empty lambda, an instance built with only some callbacks
 * still compiles. Any unbound event is silently ignored, so a missing binding shows up only as a
 * control that does nothing.
 */
data class ComprasActions(
    val updateBusqueda: (String) -> Unit = {},
    val buscar: () -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val cambiarTab: (CompraFiltroTab) -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (CompraFiltroDraft) -> Unit = {},
    val seleccionarProveedor: (ProveedorSelectorResponse?) -> Unit = {},
    val reintentarProveedores: () -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (CompraFiltroCampo) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirCompra: (Long) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},

    val nuevaCompra: () -> Unit = {},
    val cancelarFormulario: () -> Unit = {},
    val cerrarSelectorProducto: () -> Unit = {},
    val cerrarPagos: () -> Unit = {},
    val cerrarLineas: () -> Unit = {},
    val cerrarDesglose: () -> Unit = {},
    val cerrarAjuste: () -> Unit = {}
)
