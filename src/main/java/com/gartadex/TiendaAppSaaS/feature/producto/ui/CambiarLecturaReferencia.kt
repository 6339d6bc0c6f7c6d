/*
 * Adapts ProductoRendimientoViewModel.cambiarLectura into a (UnidadLectura) -> Unit function
 * value; each call passes its unit straight to the ViewModel.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UnidadLectura
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel

private class CambiarLecturaReferencia(
    private val vm: ProductoRendimientoViewModel
) : (UnidadLectura) -> Unit {
    override fun invoke(u: UnidadLectura) { vm.cambiarLectura(u) }
}
