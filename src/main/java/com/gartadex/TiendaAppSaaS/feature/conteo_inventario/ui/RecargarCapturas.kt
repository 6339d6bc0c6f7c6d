/*
 * A no-argument callback; each invocation calls the held view model's recargarCapturas.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class RecargarCapturas(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.recargarCapturas()
    }
}
