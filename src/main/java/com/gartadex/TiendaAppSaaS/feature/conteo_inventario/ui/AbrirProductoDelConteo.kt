/*
 * Forwards each Long id it receives to the view model's abrirProductoDelConteo.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AbrirProductoDelConteo(
    private val viewModel: ConteosViewModel
) : (Long) -> Unit {
    override fun invoke(id: Long) = viewModel.abrirProductoDelConteo(id)
}
