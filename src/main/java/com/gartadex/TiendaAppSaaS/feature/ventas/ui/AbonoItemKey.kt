/*
 * Adapts a two-argument key function into an index-based key lookup over a fixed list.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

class AbonoItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        // Passes both the position and the element, so the key may depend on either.
        return key(index, item)
    }
}
