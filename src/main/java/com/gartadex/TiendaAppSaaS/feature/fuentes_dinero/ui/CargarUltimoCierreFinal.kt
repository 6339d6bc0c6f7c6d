/*
 * Final callback for the last-closing load: it drops the cierre loading flag, but only while its
 * ticket is still current.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update

internal class CargarUltimoCierreFinal(private val ticket: Int, private val viewModel: FuentesViewModel) : suspend () -> Unit {
    override suspend operator fun invoke() {
        if (ticket == viewModel.cierreGeneracion) viewModel._uiState.update { it.copy(cierre = it.cierre.copy(cargando = false)) } ; Unit
    }
}
