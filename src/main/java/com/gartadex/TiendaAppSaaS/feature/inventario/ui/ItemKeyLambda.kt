/*
 * Adapts a key function taking an index and its item into an index-only lookup.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
