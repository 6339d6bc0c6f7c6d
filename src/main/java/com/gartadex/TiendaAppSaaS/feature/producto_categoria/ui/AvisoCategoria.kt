/*
 * Bundles a success flag with a title and message text.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

data class AvisoCategoria(
    val exito: Boolean,
    val titulo: String,
    val mensaje: String
)
