/*
 * Error callback for the last-closing load: only while its ticket still equals cierreGeneracion
 * does it clear the stored closing response.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal class CargarUltimoCierreError(private val ticket: Int, private val viewModel: FuentesViewModel) : suspend (BackendException) -> Unit {
    override suspend operator fun invoke(error: BackendException) {
        if (ticket == viewModel.cierreGeneracion) viewModel._uiState.update { it.copy(cierre = it.cierre.copy(null)) } ; Unit
    }
}
