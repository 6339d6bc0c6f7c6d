package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/** Callbacks de la UI de prestamos. */
data class PrestamosActions(
    val updateBusqueda: (String) -> Unit = {},
    val aplicarVistaRapida: (VistaRapidaPrestamo) -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val quitarFiltro: (PrestamoFiltroCampo) -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirPrestamo: (Long) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
    val nuevoPrestamo: () -> Unit = {},
    val cancelarFormulario: () -> Unit = {}
)
