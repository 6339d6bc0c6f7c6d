package com.gartadex.TiendaAppSaaS.feature.compra.ui

private class ProveedorItemTypeLambda(
    private val items: List<Any>
) : (Int) -> Any? {
    // Sin tipo de contenido propio: se devuelve null tras acceder al elemento
    override fun invoke(index: Int): Any? {
        // Indexing still throws IndexOutOfBoundsException for an out-of-range index.
        items[index]
        return null
    }
}
