package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/**
 * Agrupa los callbacks del detalle de usuario.
 */
data class UsuarioDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onResetPassword: () -> Unit = {},
    val onConfirmarReset: () -> Unit = {},
    val onCerrarReset: () -> Unit = {},
    val onCerrarPassword: () -> Unit = {},
    val onGestionarPermisos: () -> Unit = {},
    val onConfigurarNotificaciones: () -> Unit = {},
    val onVerSesiones: () -> Unit = {}
)
