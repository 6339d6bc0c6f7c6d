package com.gartadex.TiendaAppSaaS.feature.roles.ui

/**
 * Callbacks de la pantalla de Gestión de Permisos.
 * Todos son no-op por defecto.
 */
internal data class GestionPermisosCallbacks(
    val onToggleRol: (Long) -> Unit = {},
    val onTogglePermiso: (String) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onSalir: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onConfirmarDescarte: () -> Unit = {},
    val onCancelarDescarte: () -> Unit = {}
)
