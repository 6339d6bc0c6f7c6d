package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Clave de cada fila a partir de su índice y su elemento. */
internal class UnidadMedidaItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Reads the element at call time; index must be within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
