/*
 * Forwards any Int size, unvalidated here, to the view model's cambiarTamanoProductosRegistrados.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CambiarTamanoProductosRegistrados(
    private val viewModel: ConteosViewModel
) : (Int) -> Unit {
    override fun invoke(tamano: Int) = viewModel.cambiarTamanoProductosRegistrados(tamano)
}
