package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class ItemsIndexedEmpty(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Indexing still throws for an index outside items, like the key and span lambdas.
     */
    override fun invoke(index: Int): Any? {
        items[index] // sin tipo de contenido: siempre null
        return null
    }
}
