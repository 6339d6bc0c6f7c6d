/*
 * Wraps a company and a selection callback as a no-argument function that reports that company's
 * id when invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse

internal class EmpresaConfirmAction(
    private val onSeleccionar: (Long) -> Unit,
    private val empresa: EmpresaSeleccionResponse,
) : () -> Unit {
    override fun invoke() = onSeleccionar(empresa.id)
}
