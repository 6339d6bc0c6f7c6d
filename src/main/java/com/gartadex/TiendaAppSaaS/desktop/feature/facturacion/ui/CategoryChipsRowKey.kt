package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Clave de cada chip de [CategoryChipsRow] según su posición en [items]. */
internal class CategoryChipsRowKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Maps a list position to the key of the item there; throws if out of range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
