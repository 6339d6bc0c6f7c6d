/*
 * Identifies a product without an image, as listed in ProductoCatalogoAjustesUiState.sinImagen.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

data class ProductoSinImagenUi(
    val id: Long,
    val codigoInterno: String,
    val nombre: String,
)
