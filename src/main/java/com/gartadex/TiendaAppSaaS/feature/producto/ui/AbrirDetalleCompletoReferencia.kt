/*
 * Wraps ProductoViewModel.abrirDetalleCompleto as a no-argument function object that forwards each
 * invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

private class AbrirDetalleCompletoReferencia(
    private val vm: ProductoViewModel
) : () -> Unit {
    override fun invoke() { vm.abrirDetalleCompleto() }
}
