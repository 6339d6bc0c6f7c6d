/*
 * A no-argument callback that forwards each call to the view model's guardarPlantilla.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

private class CredencialDisenadorGuardarPlantilla(
    private val viewModel: CredencialDisenadorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarPlantilla()
    }
}
