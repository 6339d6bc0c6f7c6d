/*
 * Gives every row the same content type: each index returns null, though an index outside items
 * still throws.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

@Suppress("FunctionName")
private class ComboItemsContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
