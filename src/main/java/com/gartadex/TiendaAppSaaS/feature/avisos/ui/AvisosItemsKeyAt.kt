package com.gartadex.TiendaAppSaaS.feature.avisos.ui

/**
 * Factory de `items(list)` del `LazyColumn`: key del elemento en la posición `index`,
 * es decir `key(items[index])`.
 */
class AvisosItemsKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (kotlin.Int) -> kotlin.Any {
    /**
     * index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: kotlin.Int): kotlin.Any = key(items[index])
}
