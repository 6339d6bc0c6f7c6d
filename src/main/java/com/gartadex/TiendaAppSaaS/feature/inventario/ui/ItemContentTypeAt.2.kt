package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
