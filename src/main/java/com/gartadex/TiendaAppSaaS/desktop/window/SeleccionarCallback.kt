/*
 * Adapts the view model to a function taking an EmpresaCambio; each call passes the chosen company
 * unchanged to seleccionar.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel

internal class SeleccionarCallback(
    private val viewModel: CambioEmpresaViewModel,
) : (EmpresaCambio) -> Unit {
    override fun invoke(empresa: EmpresaCambio) {
        viewModel.seleccionar(empresa)
    }
}
