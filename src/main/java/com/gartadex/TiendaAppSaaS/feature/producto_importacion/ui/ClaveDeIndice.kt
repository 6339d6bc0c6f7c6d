package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

/**
 * `key` de `items` por índice: aplica `key` al ítem en esa posición.
 */
class ClaveDeIndice(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * i must be a valid index of items, or this throws.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
