package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Resuelve el tipo de contenido lazy de un índice, sin lambda anidada. */
private class TipoContenidoItemPorIndice(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items that share a content type can reuse each other's composed slots.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
