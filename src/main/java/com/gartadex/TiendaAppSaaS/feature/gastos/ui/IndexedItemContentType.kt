package com.gartadex.TiendaAppSaaS.feature.gastos.ui

class IndexedItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Sin tipo de contenido: solo se accede al elemento.
        items[index]
        return null
    }
}
