/*
 * Clears the presentations loading flag once a load ends, but only for the latest request; stale
 * tickets return early and a null registro stays null.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlinx.coroutines.flow.update

internal class CargarPresentacionesFinalizado(
    private val ticket: Int,
    private val viewModel: ConteosViewModel
) {

    suspend operator fun invoke() {
        if (ticket != viewModel.presentacionesGeneracion) return
        viewModel._uiState.update { s ->
            s.copy(
                registro = s.registro?.copy(cargandoPresentaciones = false)
            )
        }
    }
}
