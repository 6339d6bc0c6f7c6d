/*
 * Wraps ProductoViewModel.cerrarPanel as a no-argument function object for callers.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

private class CerrarPanelReferencia(
    private val vm: ProductoViewModel
) : () -> Unit {
    override fun invoke() { vm.cerrarPanel() }
}
