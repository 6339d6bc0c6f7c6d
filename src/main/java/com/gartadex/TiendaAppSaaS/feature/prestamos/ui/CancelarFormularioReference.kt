package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Function object whose every call forwards to the view model's cancelarFormulario.
 */
internal class CancelarFormularioReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    // MERGE CONFLICT: fun invoke(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: CancelarFormularioReference.kt none; CancelarFormularioReference.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from CancelarFormularioReference.kt:
    override fun invoke() = viewModel.cancelarFormulario()
    // MERGE CONFLICT version from CancelarFormularioReference.2.kt:
    override fun invoke() {
        viewModel.cancelarFormulario()
    }
    // MERGE CONFLICT end
}
