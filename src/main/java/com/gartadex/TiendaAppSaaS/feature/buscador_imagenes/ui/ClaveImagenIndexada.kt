package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Resuelve la clave lazy de un índice mediante el extractor `(pos, item) -> Any?`, sin lambda anidada. */
private class ClaveImagenIndexada(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The position also goes to the extractor, so keys may include the index.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
