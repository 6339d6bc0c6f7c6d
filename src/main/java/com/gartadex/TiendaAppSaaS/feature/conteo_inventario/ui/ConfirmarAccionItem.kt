/*
 * A no-argument callback; each invocation calls the held view model's confirmarAccionItem.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class ConfirmarAccionItem(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.confirmarAccionItem()
    }
}
