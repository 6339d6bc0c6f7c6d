/*
 * A no-argument callback; each call forwards to the held view model's reintentarDatosCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class ReintentarDatosCaptura(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.reintentarDatosCaptura()
    }
}
