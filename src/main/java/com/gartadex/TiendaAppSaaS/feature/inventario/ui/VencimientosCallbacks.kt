package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** Agrupa los 4 callbacks de acción. */
data class VencimientosCallbacks(
    val onFiltro: (FiltroVencimiento) -> Unit = {},
    val onPagina: (Int) -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onAbrirProducto: (Long, String) -> Unit = { _, _ -> },
)
