/*
 * A no-argument callback; each call forwards to the held view model's sincronizarCatalogoSelector.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SincronizarCatalogoSelector(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.sincronizarCatalogoSelector()
    }
}
