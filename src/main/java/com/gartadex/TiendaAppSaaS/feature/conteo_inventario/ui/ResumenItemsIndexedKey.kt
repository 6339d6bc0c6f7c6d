/*
 * Maps a list index to a key by passing the index and its element to the key function.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

class ResumenItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
