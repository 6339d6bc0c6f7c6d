/*
 * Takes the product id of each record on a page, in order and with duplicates kept, and passes
 * that list to cargarThumbsDe.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse

internal suspend fun ConteosViewModel.cargarThumbsRegistros(
    page: PageResponse<ConteoRegistroAuditoriaResponse>
) {
    cargarThumbsDe(page.content.map { it.productoId })
}
