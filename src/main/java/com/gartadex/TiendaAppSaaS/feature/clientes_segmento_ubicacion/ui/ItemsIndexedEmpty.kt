package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

// Every item shares the same (null) content type.
private class ItemsIndexedEmpty(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only so an out-of-range index throws, as IndexedKey does.
        items[index]
        return null
    }
}
