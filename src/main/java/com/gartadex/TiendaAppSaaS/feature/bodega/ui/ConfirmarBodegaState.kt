/*
 * Holds a pending AccionBodega, its target id and an optional error.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

data class ConfirmarBodegaState(
    val accion: AccionBodega,
    val id: Long,
    val error: String? = null,
)
