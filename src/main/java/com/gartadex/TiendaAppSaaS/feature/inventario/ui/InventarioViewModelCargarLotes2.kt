/*
 * Writes a fetched lotes page into the ficha for id and sets lotesCargados, but only while the
 * ticket equals lotesGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse

private class InventarioViewModelCargarLotes2(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
    private val id: Long,
) {
    suspend operator fun invoke(pagina: PageResponse<LoteInventarioResumenResponse>) {
        if (ticket == viewModel.lotesGeneracion) {
            viewModel.actualizarFichaDe(id) {
                // lotesPagina is replaced outright by the new page, so an older page is dropped
                // rather than appended to.
                it.copy(
                    lotesPagina = pagina,
                    lotesCargados = true,
                )
            }
        }
    }
}
