/*
 * Forwards each no-argument invocation to ProductoViewModel.refreshDetalle as a function object.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

private class RefrescarDetalleReferencia(
    private val vm: ProductoViewModel
) : () -> Unit {
    override fun invoke() { vm.refreshDetalle() }
}
