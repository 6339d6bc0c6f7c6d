package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Tipo de contenido de cada ítem para `itemsIndexed`: siempre null.
 */
internal class ItemSinValor(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws for an out-of-range index even though the value is discarded.
        items[index]
        val i = index
        return null
    }
}
