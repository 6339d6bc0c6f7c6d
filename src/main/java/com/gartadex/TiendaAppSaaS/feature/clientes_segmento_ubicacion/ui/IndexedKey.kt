/*
 * Turns an index into a key by calling key with that index and items[index].
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

private class IndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
