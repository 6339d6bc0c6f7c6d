/*
 * Holds a success flag plus a title and message for one notice.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

internal data class AvisoUnidad(
    val exito: Boolean,
    val titulo: String,
    val mensaje: String
)
