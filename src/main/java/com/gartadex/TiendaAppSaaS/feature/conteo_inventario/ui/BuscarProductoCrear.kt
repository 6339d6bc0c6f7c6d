/*
 * A callback taking a query string; each call hands it unchanged to the view model's
 * buscarProductoCrear.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class BuscarProductoCrear(private val receiver: ConteosViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.buscarProductoCrear(query)
    }
}
