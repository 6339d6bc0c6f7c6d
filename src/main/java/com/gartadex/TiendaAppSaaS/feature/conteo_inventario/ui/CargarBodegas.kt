/*
 * A no-argument callback; each invocation calls the held view model's cargarBodegas.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CargarBodegas(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.cargarBodegas()
    }
}
