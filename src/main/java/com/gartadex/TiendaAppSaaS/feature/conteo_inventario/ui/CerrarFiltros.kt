/*
 * A no-argument callback; each invocation calls the held view model's cerrarFiltros.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CerrarFiltros(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.cerrarFiltros()
    }
}
