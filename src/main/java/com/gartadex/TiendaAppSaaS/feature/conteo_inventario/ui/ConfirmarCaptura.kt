/*
 * A no-argument callback; each invocation calls the held view model's confirmarCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class ConfirmarCaptura(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.confirmarCaptura()
    }
}
