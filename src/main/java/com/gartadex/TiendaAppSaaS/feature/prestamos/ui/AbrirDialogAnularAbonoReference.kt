/*
 * Adapts PrestamosViewModel to a function taking a PrestamoAbonoResponse, and forwards each abono
 * it receives to abrirDialogAnularAbono.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse

internal class AbrirDialogAnularAbonoReference(private val viewModel: PrestamosViewModel) :
    ((PrestamoAbonoResponse) -> Unit) {
    override fun invoke(abono: PrestamoAbonoResponse) = viewModel.abrirDialogAnularAbono(abono)
}
