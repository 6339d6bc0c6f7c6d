/*
 * A no-argument callback; each invocation calls the held view model's cerrarDialogoCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CerrarDialogoCaptura(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.cerrarDialogoCaptura()
    }
}
