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
) {
    /** Los nombres con que InventarioScreen arma las acciones desde el ViewModel. */
    constructor(
        onCambiarBodega: (Long) -> Unit = {},
        onCargarPagina: (Int) -> Unit = {},
        onCambiarPageSize: (Int) -> Unit = {},
        onRefresh: () -> Unit = {},
        onCargarBodegas: () -> Unit = {},
        onSeleccionar: (StockBodegaResumenResponse) -> Unit = {},
        onRefreshFicha: () -> Unit = {},
        onCerrarFicha: () -> Unit = {},
        onAtras: () -> Unit = {},
        onExportar: (ExportFormato) -> Unit = {},
        onCerrarAvisoExportacion: () -> Unit = {},
        onCambiarVista: (VistaInventario) -> Unit = {},
        vencimientos: VencimientosCallbacks = VencimientosCallbacks(),
        onBusquedaChange: (String) -> Unit,
    ) : this(
        onBusquedaChange, onCambiarBodega, onCargarPagina, onCambiarPageSize, onRefresh, onCargarBodegas,
        onSeleccionar, onRefreshFicha, onCerrarFicha, onAtras, onExportar, onCerrarAvisoExportacion,
        onCambiarVista, vencimientos,
    )
}
