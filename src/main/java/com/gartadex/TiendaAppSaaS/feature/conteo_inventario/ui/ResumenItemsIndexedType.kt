/*
 * Reads the element at the index, which throws when out of range, then always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

class ResumenItemsIndexedType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
