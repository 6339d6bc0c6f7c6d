/*
 * Records a failed product load in productoDelConteo.error, falling back to a fixed message when
 * the backend's message is blank.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

internal class CargarProductoDelConteoError(
    private val ticket: Int,
    private val viewModel: ConteosViewModel
) {

    suspend operator fun invoke(e: BackendException) {
        // A ticket from an older request no longer matches productoGeneracion, so its late error
        // is dropped.
        if (ticket != viewModel.productoGeneracion) return
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            viewModel.mostrarDialogError(e)
        }
        viewModel._uiState.update { s ->
            s.copy(
                productoDelConteo = s.productoDelConteo.copy(
                    error = e.mensaje.ifBlank { "No se pudo cargar el producto" }
                )
            )
        }
    }
}
