package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Resuelve la clave lazy de un índice mediante el extractor `(item) -> Any?`, sin lambda anidada. */
private class ClaveItemPorIndice(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Compose requires keys to be unique within the list; a bad index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
