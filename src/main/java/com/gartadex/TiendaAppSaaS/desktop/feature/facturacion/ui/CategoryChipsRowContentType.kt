package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Tipo de contenido de cada chip de [CategoryChipsRow] según su posición en [items]. */
internal class CategoryChipsRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list position to the content type of the item there; throws if out of range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
