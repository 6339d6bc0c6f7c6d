package com.gartadex.TiendaAppSaaS.feature.bodega.ui

/** Permisos de edición y eliminación de una bodega. */
data class PermisosBodega(val editar: Boolean, val eliminar: Boolean)
