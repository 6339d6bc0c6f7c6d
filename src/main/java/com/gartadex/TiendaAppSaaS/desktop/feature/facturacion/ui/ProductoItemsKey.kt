/*
 * Builds a row key by passing both the index and the item at that index to the supplied key
 * function.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

@Suppress("FunctionName")
private class ProductoItemsKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
