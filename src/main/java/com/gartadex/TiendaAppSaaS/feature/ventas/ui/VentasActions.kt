package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Bundle de acciones Ventas.
 *
 * Todas las acciones son no-op por defecto.
 */
data class VentasActions(
    // Lista
    val updateBusqueda: (String) -> Unit = {},
    val buscar: () -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (VentaFiltroDraft) -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val buscarProductoFiltro: (String) -> Unit = {},
    val elegirProductoFiltro: (ProductoFiltroOpcion?) -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (VentaFiltroCampo) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    // Detalle
    val abrirVenta: (Long) -> Unit = {},
    val cerrarVenta: () -> Unit = {},
    val escapeDetalle: () -> Unit = {},
    val refreshDetalle: () -> Unit = {},
    // Exportación
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
    // Escaneo
    val cerrarEscaneo: () -> Unit = {},
    val editarDesdeEscaneo: (String) -> Unit = {},
    val reintentarEscaneo: () -> Unit = {},
    // Nombres que usa la cabecera de VentasScreen.
    val efectuarEscaneo: (Boolean) -> Unit = {},
    val ventaAEditar: Long? = null,
    val aplicarBusqueda: () -> Unit = buscar,
    val toggleDetalle: (Long) -> Unit = abrirVenta,
)
