/*
 * A no-argument callback; each invocation calls the held view model's cerrarConfirmarItem.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CerrarConfirmarItem(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.cerrarConfirmarItem()
    }
}
