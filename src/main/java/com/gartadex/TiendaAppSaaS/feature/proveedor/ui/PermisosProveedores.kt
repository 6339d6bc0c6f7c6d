package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/**
 * Permisos explícitos para las acciones de la pantalla de proveedores.
 */
data class PermisosProveedores(
    val crear:   Boolean,
    val editar:  Boolean,
    val exportar: Boolean
)
