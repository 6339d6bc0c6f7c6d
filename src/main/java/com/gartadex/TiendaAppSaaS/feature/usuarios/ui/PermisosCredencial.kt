package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** Permisos de credenciales. */
data class PermisosCredencial(
    val emitir: Boolean,
    val gestionar: Boolean,
    val ver: Boolean
)
