package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** Key del ítem en la posición indicada. */
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
