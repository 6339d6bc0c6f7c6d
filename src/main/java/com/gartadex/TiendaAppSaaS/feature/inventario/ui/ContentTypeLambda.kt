/*
 * Gives each index a null content type after reading items[index], so an out-of-range index
 * throws.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
