package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Tipo de contenido de cada fila; siempre null. */
internal class UnidadMedidaItemType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws on an out-of-range index; every row shares the null type.
        items[index]
        return null
    }
}
