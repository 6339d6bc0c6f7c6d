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
)
