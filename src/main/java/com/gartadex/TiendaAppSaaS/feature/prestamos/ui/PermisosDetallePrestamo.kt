/*
 * Groups three independent permission flags, one per loan detail action.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

data class PermisosDetallePrestamo(
    val editar: Boolean,
    val abonar: Boolean,
    val anular: Boolean,
)
