package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** Agrupa los 4 callbacks de acción. */
data class VencimientosCallbacks(
    val onFiltro: (FiltroVencimiento) -> Unit = {},
    val onPagina: (Int) -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onAbrirProducto: (Long, String) -> Unit = { _, _ -> },
) {
    /** Los nombres con que InventarioScreen arma los callbacks desde el ViewModel. */
    constructor(
        onCargarPagina: (Int) -> Unit = {},
        onRefresh: () -> Unit = {},
        onAbrirProducto: (Long, String) -> Unit = { _, _ -> },
        onFiltrar: (FiltroVencimiento) -> Unit,
    ) : this(onFiltrar, onCargarPagina, onRefresh, onAbrirProducto)
}
