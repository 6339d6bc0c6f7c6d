package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

/** Tipo de contenido por posición para itemsIndexed; siempre null. */
class ItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Value discarded; the access still throws on an out-of-range index.
        items[index]
        return null
    }

}
