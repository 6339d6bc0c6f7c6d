package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/**
 * Every row gets null, so all rows share one content type.
 */
class NullContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(idx: Int): Any? {
        // El elemento se lee aunque el tipo de contenido sea siempre nulo.
        @Suppress("UNUSED_EXPRESSION")
        items[idx]
        return null
    }
}
