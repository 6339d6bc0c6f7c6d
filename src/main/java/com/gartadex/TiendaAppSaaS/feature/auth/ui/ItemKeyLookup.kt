/*
 * Adapts a per-item key function into an index-based lookup over a list.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
