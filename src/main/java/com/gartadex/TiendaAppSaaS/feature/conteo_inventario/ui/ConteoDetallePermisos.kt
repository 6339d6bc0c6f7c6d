package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Permisos de acción en el detalle del conteo. */
data class ConteoDetallePermisos(
    val puedeAnular: Boolean = true,
    val puedeCerrar: Boolean = true,
    val puedeVerResumen: Boolean = true,
    val puedeCapturar: Boolean = true,
    val puedeQuitarItem: Boolean = true,
)
