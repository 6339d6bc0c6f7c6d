package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import kotlinx.datetime.LocalDate

/**
 * Callbacks agrupados de la ficha del producto. Cada callback por defecto no hace nada.
 */
data class InventarioFichaCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onTab: (InventarioTab) -> Unit = {},
    val onPresentacion: (Long?) -> Unit = {},
    val onFiltroLotes: (FiltroLotes) -> Unit = {},
    val onPaginaLotes: (Int) -> Unit = {},
    val onPaginaKardex: (Int) -> Unit = {},
    val onReintentarStock: () -> Unit = {},
    val onReintentarLotes: () -> Unit = {},
    val onReintentarKardex: () -> Unit = {},
    val onReintentarHistorial: () -> Unit = {},
    val onVerReferencia: (Long) -> Unit = {},
    val onCerrarReferencia: () -> Unit = {},
    val onVerConsumos: (Long) -> Unit = {},
    val onCerrarConsumos: () -> Unit = {},
    val onAjustar: () -> Unit = {},
    val onTransferir: () -> Unit = {},
    val onEditarVencimiento: (LoteAgrupado) -> Unit = {},
    val onFechaVencimiento: (LocalDate?) -> Unit = {},
    val onNumeroLote: (String) -> Unit = {},
    val onGuardarVencimiento: () -> Unit = {},
    val onCerrarVencimiento: () -> Unit = {},
) {
    /**
     * Los nombres con que InventarioScreen arma los callbacks: Resumen es el stock por bodega,
     * Stock los lotes, Movimientos el kardex y Vencimiento el historial de costos.
     */
    constructor(
        onRefreshFicha: () -> Unit = {},
        onCambiarTab: (InventarioTab) -> Unit = {},
        onSeleccionarPresentacion: (Long?) -> Unit = {},
        onFiltrarLotes: (FiltroLotes) -> Unit = {},
        onCargarPaginaLotes: (Int) -> Unit = {},
        onCargarPaginaKardex: (Int) -> Unit = {},
        onReintentarResumen: () -> Unit = {},
        onReintentarStock: () -> Unit = {},
        onReintentarMovimientos: () -> Unit = {},
        onReintentarVencimiento: () -> Unit = {},
        onAbrirReferencia: (Long) -> Unit = {},
        onCerrarReferencia: () -> Unit = {},
        onVerConsumos: (Long) -> Unit = {},
        onCerrarConsumos: () -> Unit = {},
        onAbrirAjuste: () -> Unit = {},
        onAbrirTransferencia: () -> Unit = {},
        onEditarVencimiento: (LoteAgrupado) -> Unit = {},
        onCambiarFechaVencimiento: (LocalDate?) -> Unit = {},
        onCambiarNumeroLoteEditar: (String) -> Unit = {},
        onGuardarVencimiento: () -> Unit = {},
        onCerrarEditarVencimiento: () -> Unit = {},
        onCerrarFicha: () -> Unit,
    ) : this(
        onCerrarFicha, onRefreshFicha, onCambiarTab, onSeleccionarPresentacion, onFiltrarLotes,
        onCargarPaginaLotes, onCargarPaginaKardex, onReintentarResumen, onReintentarStock,
        onReintentarMovimientos, onReintentarVencimiento, onAbrirReferencia, onCerrarReferencia,
        onVerConsumos, onCerrarConsumos, onAbrirAjuste, onAbrirTransferencia, onEditarVencimiento,
        onCambiarFechaVencimiento, onCambiarNumeroLoteEditar, onGuardarVencimiento, onCerrarEditarVencimiento,
    )
}
