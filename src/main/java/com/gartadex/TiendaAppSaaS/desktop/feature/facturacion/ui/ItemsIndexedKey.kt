/*
 * Adapts a two-argument key function to an index-only lookup by reading items[index].
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
