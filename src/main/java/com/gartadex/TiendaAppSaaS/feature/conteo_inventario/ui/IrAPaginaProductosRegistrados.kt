/*
 * Forwards the requested page number, unvalidated here, to irAPaginaProductosRegistrados on the
 * view model.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class IrAPaginaProductosRegistrados(
    private val viewModel: ConteosViewModel
) : (Int) -> Unit {
    override fun invoke(pagina: Int) = viewModel.irAPaginaProductosRegistrados(pagina)
}
