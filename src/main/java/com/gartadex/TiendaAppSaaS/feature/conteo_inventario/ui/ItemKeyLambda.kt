/*
 * Adapts an (index, item) key function into an index-only lookup over items.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
): (Int) -> Any? {
    override fun invoke(index: Int) = key(index, items[index])
}
