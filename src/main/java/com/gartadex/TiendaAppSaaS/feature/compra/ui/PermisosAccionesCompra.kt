package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Acciones permitidas sobre una compra en esta pantalla. Por defecto la compra
 * se abre en solo lectura y sin ninguna acción habilitada.
 */
data class PermisosAccionesCompra(
    val soloLectura: Boolean = true,
    val puedeEditar: Boolean = false,
    val puedeAplicar: Boolean = false,
    val puedeAplicarStock: Boolean = false,
    val puedeAnular: Boolean = false,
    val puedePagar: Boolean = false,
    val capturaItems: Boolean = false,
)
