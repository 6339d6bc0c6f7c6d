package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

// Sin tipo de contenido: todas las filas comparten el mismo.
class ItemsIndexedContentType(
    private val items: List<Denominacion>
) : (Int) -> Any? {
    /**
     * Indexing still throws on an out-of-range index; result is always null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
