/*
 * Builds each result row's list key from its index and item via key.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

internal class ResultadosItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
