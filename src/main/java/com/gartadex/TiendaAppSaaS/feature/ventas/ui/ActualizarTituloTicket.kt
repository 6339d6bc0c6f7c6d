/*
 * Reads the ticket title from the printer and copies it into the view model's UI state.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import kotlinx.coroutines.flow.update

internal suspend fun VentaDetalleViewModel.actualizarTituloTicket(imp: ImpresoraTickets) {
    val titulo = imp.tituloTicket()
    _uiState.update { it.copy(tituloTicket = titulo) }
}
