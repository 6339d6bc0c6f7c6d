package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Resuelve el tipo de contenido lazy (null) de un índice, sin lambda anidada. */
private class TipoContenidoNuloIndexado(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check: an out-of-range index throws, and the value is ignored.
        items[index]
        return null
    }
}
