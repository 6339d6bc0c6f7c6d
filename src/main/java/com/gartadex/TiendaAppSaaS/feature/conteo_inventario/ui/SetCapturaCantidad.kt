/*
 * A callback taking the quantity as raw text; it forwards the string unchanged to
 * setCapturaCantidad.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SetCapturaCantidad(private val receiver: ConteosViewModel) : (String) -> Unit {
    override fun invoke(cantidad: String) {
        receiver.setCapturaCantidad(cantidad)
    }
}
