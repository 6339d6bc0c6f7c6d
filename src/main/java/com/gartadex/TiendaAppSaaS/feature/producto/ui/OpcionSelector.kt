package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Una opción mostrada en un selector: el id, el título visible y un [detalle] opcional.
 */
data class OpcionSelector(val id: Long, val titulo: String, val detalle: String? = null)
