/*
 * Yields null for every valid index of items.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

class ItemsIndexedPlaceholder(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Throws for an index outside items.
        items[index]
        return null
    }
}
