package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Clave de cada elemento de la lista indexada, calculada a partir del índice y del elemento.
 */
private class ItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index past the end of items throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
