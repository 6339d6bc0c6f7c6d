/*
 * Builds each recent item's list key by passing index and item to key.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

internal class RecientesItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
