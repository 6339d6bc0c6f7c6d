/*
 * Wraps a company and a selection callback as a no-argument handler that reports that company when
 * invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio

internal class SeleccionarEmpresa(
    private val onSeleccionar: (EmpresaCambio) -> Unit,
    private val empresa: EmpresaCambio
) : () -> Unit {
    override operator fun invoke() = onSeleccionar(empresa)
}
