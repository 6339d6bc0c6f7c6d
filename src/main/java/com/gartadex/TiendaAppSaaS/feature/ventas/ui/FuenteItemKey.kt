/*
 * Maps a row index to the key computed from that list element.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

class FuenteItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
