package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Tipo de contenido de la lista indexada: siempre null, todos los elementos comparten tipo.
 */
private class ItemsIndexedContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The read still throws for an out-of-range index, even though null is returned.
        items[i]
        return null
    }
}
