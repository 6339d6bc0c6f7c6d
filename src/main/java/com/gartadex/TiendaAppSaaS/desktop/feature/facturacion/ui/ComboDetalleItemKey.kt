package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Clave de un item del grid: aplica [key] al índice y al item correspondiente. */
class ComboDetalleItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
