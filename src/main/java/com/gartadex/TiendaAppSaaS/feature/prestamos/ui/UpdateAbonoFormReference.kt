/*
 * Adapts PrestamosViewModel to a function that takes an AbonoFormState transform and hands it to
 * updateAbonoForm as is.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class UpdateAbonoFormReference(private val viewModel: PrestamosViewModel) :
    (((AbonoFormState) -> AbonoFormState) -> Unit) {
    override fun invoke(transform: (AbonoFormState) -> AbonoFormState) =
        viewModel.updateAbonoForm(transform)
}
