package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

/** Tipo de contenido por índice de `itemsIndexed`; siempre nulo. */
internal class TipoItemIndexado(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(indice: Int): Any? {
        // The read is kept so an out-of-range index throws, as ClaveItemIndexada does.
        items[indice]
        return null
    }
}
