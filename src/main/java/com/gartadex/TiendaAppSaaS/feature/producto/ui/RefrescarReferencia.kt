/*
 * Presents ProductoRendimientoViewModel.refresh as a () -> Unit value that calls it once per
 * invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel

private class RefrescarReferencia(
    private val vm: ProductoRendimientoViewModel
) : () -> Unit {
    override fun invoke() { vm.refresh() }
}
