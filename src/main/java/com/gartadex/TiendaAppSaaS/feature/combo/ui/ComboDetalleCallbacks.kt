package com.gartadex.TiendaAppSaaS.feature.combo.ui

/**
 * Acciones del panel de detalle/edición del combo.
 */
data class ComboDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onHistorial: () -> Unit = {},
    val onCerrarHistorial: () -> Unit = {},
    val onCambioEstado: (CambioEstadoCombo) -> Unit = { },
    val onConfirmarCambio: () -> Unit = {},
    val onCerrarCambio: () -> Unit = {}
)
