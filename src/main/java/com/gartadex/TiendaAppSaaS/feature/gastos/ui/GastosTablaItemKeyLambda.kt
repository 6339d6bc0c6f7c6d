/*
 * Turns a key function of index and item into a lookup by index alone.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

internal class GastosTablaItemKeyLambda(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
