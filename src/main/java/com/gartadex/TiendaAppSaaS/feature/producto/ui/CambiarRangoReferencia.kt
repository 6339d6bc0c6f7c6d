/*
 * Exposes ProductoRendimientoViewModel.cambiarRango as a (RangoFecha) -> Unit function value that
 * hands each date range straight through.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel

private class CambiarRangoReferencia(
    private val vm: ProductoRendimientoViewModel
) : (RangoFecha) -> Unit {
    override fun invoke(r: RangoFecha) { vm.cambiarRango(r) }
}
