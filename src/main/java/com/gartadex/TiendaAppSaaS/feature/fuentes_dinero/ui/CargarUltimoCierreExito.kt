/*
 * Success callback for the last-closing load: while its ticket still equals cierreGeneracion, it
 * puts the response into the first field of the cierre state, and older tickets change nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse

import kotlinx.coroutines.flow.update

internal class CargarUltimoCierreExito(private val ticket: Int, private val viewModel: FuentesViewModel) : suspend (CierreFuenteDiarioResponse) -> Unit {
    override suspend operator fun invoke(c: CierreFuenteDiarioResponse) {
        if (ticket == viewModel.cierreGeneracion) viewModel._uiState.update { it.copy(cierre = it.cierre.copy(c)) } ; Unit
    }
}
