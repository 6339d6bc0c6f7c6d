package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

// Clave de cada elemento a partir de su índice y del elemento en `items`.
internal class ItemsIndexedKey(
    private val key: ((i: Int, item: Any?) -> Any),
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * items[i] throws when i is outside items, so indices must match this list.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
