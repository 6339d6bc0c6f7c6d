package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** Permisos del módulo Usuarios. */
data class PermisosUsuarios(
    val crear: Boolean,
    val resetPassword: Boolean,
    val gestionarPermisos: Boolean,
    val gestionarSesiones: Boolean
)
