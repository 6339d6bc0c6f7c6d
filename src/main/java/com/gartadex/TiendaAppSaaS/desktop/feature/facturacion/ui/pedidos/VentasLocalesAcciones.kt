package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/** Callbacks agrupados; por defecto no-op. */
class VentasLocalesAcciones(
    val onEditar: (VentaLocalUi) -> Unit = {},
    val onPedirEliminar: (VentaLocalUi) -> Unit = {},
    val onCancelarEliminar: () -> Unit = {},
    val onConfirmarEliminar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
)
