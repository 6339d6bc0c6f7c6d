/*
 * Adapts a two-argument key function to an index-only one by first reading items[idx].
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

class IndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
