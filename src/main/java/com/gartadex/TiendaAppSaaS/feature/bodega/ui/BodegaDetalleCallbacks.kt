package com.gartadex.TiendaAppSaaS.feature.bodega.ui

/** Acciones disponibles desde el detalle de bodega. */
data class BodegaDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onMarcarPrincipal: () -> Unit = {},
    val onActivar: () -> Unit = {},
    val onDesactivar: () -> Unit = {},
    val onEliminar: () -> Unit = {}
)
