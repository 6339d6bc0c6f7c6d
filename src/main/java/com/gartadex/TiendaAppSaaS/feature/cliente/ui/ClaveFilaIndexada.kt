/*
 * Turns an index-and-item key function into an index-only key by reading items[index].
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

private class ClaveFilaIndexada(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
