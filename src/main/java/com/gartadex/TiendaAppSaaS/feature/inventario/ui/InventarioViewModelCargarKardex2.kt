/*
 * Writes a fetched kardex page into the ficha for id and sets kardexCargado, but only while the
 * ticket equals kardexGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse

private class InventarioViewModelCargarKardex2(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
    private val id: Long,
) {
    suspend operator fun invoke(pagina: PageResponse<KardexResumenResponse>) {
        if (ticket == viewModel.kardexGeneracion) {
            viewModel.actualizarFichaDe(id) {
                // The new page replaces kardexPagina whole; nothing is merged with a previously
                // stored page.
                it.copy(
                    kardexPagina = pagina,
                    kardexCargado = true,
                )
            }
        }
    }
}
