/*
 * Adapts PrestamosViewModel to a function taking a TipoPrestamo, and passes the chosen type
 * straight to setTipoPrestamo.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo

internal class SetTipoPrestamoReference(private val viewModel: PrestamosViewModel) :
    ((TipoPrestamo) -> Unit) {
    override fun invoke(tipo: TipoPrestamo) = viewModel.setTipoPrestamo(tipo)
}
