package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

/** Key por posición para itemsIndexed: aplica la función key al índice y a su elemento. */
class ItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range index throws; lazy lists require returned keys to be unique.
        return key(index, items[index])
    }

}
