package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

/**
 * `contentType` de `items` por índice: aplica `contentType` al ítem en esa posición.
 */
class TipoDeIndice(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * i must be a valid index of items, or this throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
