package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Tipo de contenido por item: ninguno específico (siempre null). */
class ComboDetalleItemContentType<T>(private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indexes still throw here, although the result is always null.
        items[index]
        return null
    }
}
