package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

// Adapta la clave (índice, elemento) de itemsIndexed a una clave por índice.
class ItemsIndexedKey(
    private val key: (Int, Denominacion) -> Any,
    private val items: List<Denominacion>
) : (Int) -> Any {
    /**
     * Throws if index is outside items; key receives the element too.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
