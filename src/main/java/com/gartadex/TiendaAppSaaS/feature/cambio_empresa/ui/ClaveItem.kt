/*
 * Turns an item key function into an index-based key lookup over a list.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

private class ClaveItem(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override operator fun invoke(index: Int) = key(items[index])
}
