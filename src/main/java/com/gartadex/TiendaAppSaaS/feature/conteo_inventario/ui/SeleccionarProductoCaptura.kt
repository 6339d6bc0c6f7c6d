/*
 * A callback taking a ConteoProductoUi; it passes that product unchanged to the view model's
 * seleccionarProductoCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SeleccionarProductoCaptura(private val receiver: ConteosViewModel) : (ConteoProductoUi) -> Unit {
    override fun invoke(producto: ConteoProductoUi) {
        receiver.seleccionarProductoCaptura(producto)
    }
}
