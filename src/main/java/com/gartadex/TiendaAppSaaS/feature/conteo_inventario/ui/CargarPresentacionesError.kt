/*
 * Applies a failed presentations load to the UI state, unless a newer load has started since this
 * ticket was issued; a null registro stays null.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal class CargarPresentacionesError(
    private val ticket: Int,
    private val viewModel: ConteosViewModel
) {

    suspend operator fun invoke(e: BackendException) {
        if (ticket != viewModel.presentacionesGeneracion) return
        // Plan-limit failures also open the error dialog; the inline error below is set in every
        // case.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            viewModel.mostrarDialogError(e)
        }
        viewModel._uiState.update { s ->
            s.copy(
                registro = s.registro?.copy(
                    error = e.mensaje.ifBlank { "Error al cargar presentaciones" }
                )
            )
        }
    }
}
