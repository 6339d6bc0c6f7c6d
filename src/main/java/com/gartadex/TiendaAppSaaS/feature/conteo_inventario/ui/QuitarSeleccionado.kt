/*
 * Forwards each Long id to the view model's quitarSeleccionado, unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class QuitarSeleccionado(
    private val viewModel: ConteosViewModel
) : (Long) -> Unit {
    override fun invoke(id: Long) = viewModel.quitarSeleccionado(id)
}
