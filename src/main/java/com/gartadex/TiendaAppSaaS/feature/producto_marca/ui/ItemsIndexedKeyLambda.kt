/*
 * Builds a list key by passing an index and its item to key.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

internal class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
