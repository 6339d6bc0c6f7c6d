package com.gartadex.TiendaAppSaaS.feature.empleados.ui

/**
 * Permisos de acción del usuario sobre el módulo Empleados.
 */
data class PermisosEmpleados(
    val crear: Boolean,
    val editar: Boolean,
    val darAcceso: Boolean
)
