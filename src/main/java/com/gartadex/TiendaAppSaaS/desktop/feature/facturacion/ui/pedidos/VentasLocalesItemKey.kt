package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/** Clave de cada elemento a partir de su índice y su valor. */
class VentasLocalesItemKey(
    private val items: List<VentaLocalUi>,
    private val key: (index: Int, item: VentaLocalUi) -> Any,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
