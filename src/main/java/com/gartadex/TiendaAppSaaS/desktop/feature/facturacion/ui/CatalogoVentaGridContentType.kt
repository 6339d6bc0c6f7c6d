package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Tipo de contenido de cada producto en la grilla de [CatalogoVentaGrid]; siempre nulo. */
internal class CatalogoVentaGridContentType(
    private val items: List<ProductoUiModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items; every product shares the same null
        // content type.
        items[index]
        return null
    }
}
