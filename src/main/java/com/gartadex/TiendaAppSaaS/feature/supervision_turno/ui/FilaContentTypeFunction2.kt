package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

// Tipo de contenido de cada item: todos comparten el mismo (null).
internal class FilaContentTypeFunction2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, though the element goes unused.
        items[index]
        return null
    }
}
