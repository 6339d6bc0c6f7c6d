package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel

class ProductoViewModel : BaseViewModel() {

    // Helpers that build updated edit states for product and presentation forms.

    private fun guardarProductoErrorNumero(atributo: AtributoEdicion, it: EdicionProducto) =
        it.copy(error = "«${atributo.nombre}» debe ser un número.", errorToken = it.errorToken + 1)

    /**
     * Clears any earlier error when saving starts, so a stale message is not shown during the new
     * attempt.
     */
    private fun guardarProductoMarcar(it: EdicionProducto) =
        it.copy(guardando = true, error = null)

    private fun guardarProductoLimpiar(it: EdicionProducto) =
        it.copy(guardando = false)

    private fun crearProductoMarcar(it: EdicionProducto) =
        it.copy(guardando = true, error = null)

    private fun crearProductoLimpiar(it: EdicionProducto) =
        it.copy(guardando = false)

    /**
     * The price is kept as whole cents in a Long, never as a fractional amount.
     */
    private fun usarPrecioGestorCentavos(cents: Long, it: PresentacionForm) =
        it.copy(precioVentaCentavos = cents)
}
