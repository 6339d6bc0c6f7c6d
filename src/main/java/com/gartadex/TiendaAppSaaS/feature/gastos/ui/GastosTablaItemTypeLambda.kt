package com.gartadex.TiendaAppSaaS.feature.gastos.ui

/** `contentType` por posición: las filas son homogéneas. */
internal class GastosTablaItemTypeLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Always `null`, so every row shares one content type.
     */
    override fun invoke(index: Int): Any? {
        // Read only so that an out-of-range index throws, as the key lambda does.
        items[index]
        return null
    }
}
