/*
 * Passes a failed list load, along with the consulta that was attempted, to manejarErrorLista, but
 * only while the ticket still equals listaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta

/** Parte de [VentasViewModel.cargar]. */
internal suspend fun cargarError(ticket: Int, viewModel: VentasViewModel, e: BackendException, consulta: Pair<VentaFiltroConsulta, Int>) {
                // Returning early on a stale ticket keeps an old request's error from replacing a
                // newer load.
                if (ticket != viewModel.listaGeneracion) return
                viewModel.manejarErrorLista(e, consulta)
            
}
