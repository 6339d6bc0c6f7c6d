/*
 * Groups the screen's user-action handlers into one value; every handler defaults to an empty
 * lambda, so any action left unset does nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

/**
 * Only onCeldaClick receives an argument, a String.
 */
data class UsuarioNotificacionesCallbacks(
    val onToggleMostrar: () -> Unit = {},
    val onCeldaClick: (String) -> Unit = {},
    val onActivarTodas: () -> Unit = {},
    val onApagarTodas: () -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onSalir: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onConfirmarDescarte: () -> Unit = {},
    val onCancelarDescarte: () -> Unit = {}
)
