package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.ImagenCarpeta

/** Acción única de una imagen: llama a `onElegir(indice, imagen)`. */
private class ElegirImagenAccion(
    private val onElegir: (Int, ImagenCarpeta) -> Unit,
    private val indice: Int,
    private val imagen: ImagenCarpeta,
) : () -> Unit {
    /**
     * indice and imagen are fixed when this is built, so later list shifts aren't reflected.
     */
    override fun invoke() = onElegir(indice, imagen)
}
