package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/** Tipo de contenido de cada elemento; siempre null. */
class VentasLocalesItemContentType(
    private val items: List<VentaLocalUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check: a bad index throws.
        items[index]
        return null
    }
}
