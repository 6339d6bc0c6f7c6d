/*
 * Exposes the view model's sincronizarCatalogo call as a () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SincronizarCatalogo(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.sincronizarCatalogo()
}
