/*
 * Wraps an index-and-item key function into an index-only key lambda by reading the item from
 * items.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

class ClaveElementoColumna(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(indice: Int) = key(indice, items[indice])
}
