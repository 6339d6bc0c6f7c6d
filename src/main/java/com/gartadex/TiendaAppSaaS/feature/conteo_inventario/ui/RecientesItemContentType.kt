package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

internal class RecientesItemContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An out-of-range index still throws, because the item is read first.
     */
    override operator fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        return null
    }
}
