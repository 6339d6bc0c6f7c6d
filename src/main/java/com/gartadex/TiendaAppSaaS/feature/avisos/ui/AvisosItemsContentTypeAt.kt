package com.gartadex.TiendaAppSaaS.feature.avisos.ui

/**
 * Factory de `items(list)` del `LazyColumn`: contentType del elemento en la posición
 * `index`, es decir `contentType(items[index])`.
 */
class AvisosItemsContentTypeAt(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (kotlin.Int) -> kotlin.Any {
    /**
     * Items with equal contentType values may reuse each other's compositions when scrolling.
     */
    override fun invoke(index: kotlin.Int): kotlin.Any = contentType(items[index])
}
