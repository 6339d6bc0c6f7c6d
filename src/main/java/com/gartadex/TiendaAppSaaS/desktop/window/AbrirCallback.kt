/*
 * Adapts the view model to a nullable-string function: each call passes its argument unchanged to
 * abrir.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel

internal class AbrirCallback(
    private val viewModel: CambioEmpresaViewModel,
) : (String?) -> Unit {
    override fun invoke(empresaInicial: String?) {
        viewModel.abrir(empresaInicial)
    }
}
