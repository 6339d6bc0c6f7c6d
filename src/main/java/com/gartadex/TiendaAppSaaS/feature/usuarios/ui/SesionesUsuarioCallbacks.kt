package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** Acciones de la pantalla de sesiones. */
data class SesionesUsuarioCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onCerrarSesion: (String?) -> Unit = {},
    val onConfirmarCerrar: () -> Unit = {},
    val onCancelarCerrar: () -> Unit = {}
)
