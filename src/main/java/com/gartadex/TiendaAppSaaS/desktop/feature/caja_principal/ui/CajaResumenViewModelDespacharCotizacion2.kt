/*
 * Dispatches one quotation through DespacharCotizacion and writes the result into the view model's
 * shared state. On success it drops the quotation from the list, clears the in-progress id, shows
 * the new sale's detail and reloads drafts. On failure it clears the id, emits an error overlay
 * and reloads quotations.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.DespacharCotizacion
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.update

internal class CajaResumenViewModelDespacharCotizacion2(private val despachar: DespacharCotizacion, private val id: Long, private val cotizacion: CotizacionResumenResponse, private val viewModel: CajaResumenViewModel) {
    suspend operator fun invoke() {
        try {
            val venta = despachar(id, cotizacion.estado)
            viewModel._uiState.update { it.copy(cotizaciones = it.cotizaciones.filterNot { c -> c.id == id }, cotizacionDespachandoId = null, detalle = DetalleResumen.Venta(venta.id)) }
            viewModel.cargarBorradores()
        } catch (ce: CancellationException) {
            // This catch sits before the Exception one because CancellationException is itself an
            // Exception. It clears the in-progress id and rethrows, so a cancellation is never
            // reported as an error.
            viewModel._uiState.update { it.copy(cotizacionDespachandoId = null) }
            throw ce
        } catch (e: Exception) {
            // Errors that are not BackendException, and backend messages that are blank, fall back
            // to the generic text.
            val mensaje = (e as? BackendException)?.mensaje?.takeIf { it.isNotBlank() }
                ?: "No se pudo despachar la cotización. Revisa la conexión e intenta de nuevo."
            CajaResumenViewModel.log.warning("Despachar cotización $id: $mensaje")
            viewModel._uiState.update { it.copy(cotizacionDespachandoId = null) }
            viewModel.uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
            viewModel.cargarCotizaciones()
        }
    }
}
