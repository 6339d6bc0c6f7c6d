package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

/** Clave por índice de `itemsIndexed`: aplica [key] al índice y a su elemento. */
internal class ClaveItemIndexada(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * indice must lie within items; otherwise the list lookup throws before key runs.
     */
    override fun invoke(indice: Int): Any = key(indice, items[indice])
}
