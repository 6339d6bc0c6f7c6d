/*
 * Function object that passes each edit-form transformation unchanged to
 * PrestamosViewModel.updateEditForm.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

private class UpdateEditFormReference(
    private val viewModel: PrestamosViewModel,
) : (PrestamoEditFormState.() -> PrestamoEditFormState) -> Unit {
    override fun invoke(update: PrestamoEditFormState.() -> PrestamoEditFormState) {
        viewModel.updateEditForm(update)
    }
}
