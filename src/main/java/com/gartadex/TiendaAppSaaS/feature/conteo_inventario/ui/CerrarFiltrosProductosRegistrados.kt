/*
 * Adapts the view model's cerrarFiltrosProductosRegistrados call into a plain () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CerrarFiltrosProductosRegistrados(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.cerrarFiltrosProductosRegistrados()
}
