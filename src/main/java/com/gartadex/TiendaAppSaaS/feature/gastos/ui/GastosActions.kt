/*
 * Bundles the callbacks of the gastos screen into one value, so UI code can raise search, tab,
 * filter, paging, panel, export and form events without holding the logic behind them.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Every callback defaults to an empty lambda, so a caller names only the actions it handles and
 * the rest do nothing.
 */
data class GastosActions(
    val updateBusqueda: (String) -> Unit = {},
    val cambiarTab: (GastoFiltroTab) -> Unit = {},
    val abrirFiltro: () -> Unit = {},
    val cerrarFiltro: () -> Unit = {},
    val updateDraft: (GastoFiltroDraft) -> Unit = {},
    val reintentarCuentas: () -> Unit = {},
    val aplicarFiltro: () -> Unit = {},
    val limpiarFiltros: () -> Unit = {},
    val quitarFiltro: (GastoFiltroCampo) -> Unit = {},
    val cargarPagina: (Int) -> Unit = {},
    val cambiarPageSize: (Int) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirGasto: (Long) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val exportar: (ExportFormato) -> Unit = {},
    val cerrarAvisoExportacion: () -> Unit = {},
    val nuevoGasto: () -> Unit = {},
    val nuevoConsumoInterno: () -> Unit = {},
    val cancelarFormulario: () -> Unit = {},
)
