/*
 * Adapts PrestamosViewModel to a function that takes a PrestamoFormState transform and hands it to
 * updateForm as is.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class UpdateFormReference(private val viewModel: PrestamosViewModel) :
    (((PrestamoFormState) -> PrestamoFormState) -> Unit) {
    override fun invoke(transform: (PrestamoFormState) -> PrestamoFormState) =
        viewModel.updateForm(transform)
}
