package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Acciones de la pantalla de inventario.
 * Agrupa los callbacks de la pantalla; todos tienen un valor por defecto
 * que no hace nada.
 */
data class InventarioActions(
    val updateBusqueda: (String) -> Unit = {},
    val cambiarBodega: (Long) -> Unit = {},
    val cargarPagina: (pagina: Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val reintentarBodegas: () -> Unit = {},
    val abrirProducto: (StockBodegaResumenResponse) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val atras: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
    val cambiarVista: (VistaInventario) -> Unit = {},
    val vencimientos: VencimientosCallbacks = VencimientosCallbacks(),
)
