/*
 * Searches the sale catalog for the given text and publishes matching products and combos together
 * in the UI state, treating a failed lookup as an empty result.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun FacturacionViewModel.actualizarBusquedaBuscador(texto: String) {
    // Only non-blank text waits 250 ms, so cancelling during that wait skips the query entirely.
    if (texto.isNotBlank()) delay(250)
    val productos =
        runCatching { catalogo.buscarParaVenta(texto, null, 100, 0) }.getOrElse {
            // Rethrown so a cancelled search ends instead of publishing an empty list.
            if (it is CancellationException) throw it
            emptyList()
        }
    val productosUi = productos.map { it.toUiModel(nivelInventario, ordenPresentaciones) }

    // Los combos se filtran por el mismo texto de búsqueda.
    val combos =
        combosRepo?.run {
            runCatching { mapearCombos(observarParaVenta(texto).first()) }.getOrElse {
                if (it is CancellationException) throw it
                emptyList()
            }
        }
            .orEmpty()
    _uiState.update { it.copy(productos = productosUi, combos = combos, soloCombos = false) }
}
