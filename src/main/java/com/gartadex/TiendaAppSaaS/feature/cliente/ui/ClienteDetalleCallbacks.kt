package com.gartadex.TiendaAppSaaS.feature.cliente.ui

/**
 * Acciones del detalle del cliente, agrupadas en un único objeto.
 */
data class ClienteDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onEliminar: () -> Unit = {},
    val onDesactivar: () -> Unit = {},
    val onActivar: () -> Unit = {},
    val onGestionarCredito: () -> Unit = {},
    val onAbrirGestion: () -> Unit = {}
)
