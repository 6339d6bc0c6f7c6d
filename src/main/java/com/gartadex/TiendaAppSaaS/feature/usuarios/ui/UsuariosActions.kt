package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/**
 * Agrupa las acciones de la pantalla de usuarios.
 */
data class UsuariosActions(
    val updateBusqueda: (String) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirUsuario: (Long) -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val volver: () -> Unit = {},
    val invitar: () -> Unit = {},
    val refreshSesiones: () -> Unit = {}
)
