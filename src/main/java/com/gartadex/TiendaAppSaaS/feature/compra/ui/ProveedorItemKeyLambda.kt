/*
 * Builds a lazy-list key for an index by passing both the index and its item to key.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

private class ProveedorItemKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
