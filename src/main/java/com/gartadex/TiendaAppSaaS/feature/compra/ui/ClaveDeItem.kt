package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Clave de cada ítem para `itemsIndexed`: aplica [key] al índice y a su elemento.
 */
internal class ClaveDeItem(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; lazy list keys must be unique among the items.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
