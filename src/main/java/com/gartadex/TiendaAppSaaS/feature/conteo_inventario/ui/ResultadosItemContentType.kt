package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

internal class ResultadosItemContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws here too, because of the item read.
     */
    override operator fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        return null
    }
}
