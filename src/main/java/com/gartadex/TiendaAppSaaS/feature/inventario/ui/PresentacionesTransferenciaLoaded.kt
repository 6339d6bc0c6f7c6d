package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/** Éxito de las presentaciones para transferencia. Ignorado si el ticket quedó viejo. */
internal fun presentacionesTransferenciaLoaded(
    ticket: Int,
    viewModel: InventarioViewModel,
    lista: List<PresentacionProductoResponse>,
) {
    // A newer request changed the generation, so this stale result must not overwrite the newer
    // state.
    if (ticket != viewModel.presentacionesGeneracion) return
    val ui = lista.map { p ->
        TransPresentacionUi(
            id = p.id,
            nombre = p.nombrePresentacion,
            // Abreviatura de la unidad; si falta, el nombre de la unidad
            unidadAbrev = p.unidadAbreviatura ?: p.unidadNombre,
            factor = p.factorConversion,
        )
    }
    // The principal presentation is preselected, otherwise the first one, or null when the list is
    // empty.
    val principal = lista.firstOrNull { it.esPrincipal }?.id ?: ui.firstOrNull()?.id
    viewModel.updateTransfer {
        it.copy(presentaciones = ui, cargandoPresentaciones = false, presentacionId = principal)
    }
}
