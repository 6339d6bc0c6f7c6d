package com.gartadex.TiendaAppSaaS.feature.cliente.ui

private class TipoFilaIndexado(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Rows share no content type; the item is still read by index.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here.
        items[index]
        return null
    }
}
