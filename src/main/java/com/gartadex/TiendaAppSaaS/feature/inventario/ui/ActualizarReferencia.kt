/*
 * Stores a lazily loaded lot reference in the product's sheet state, but only while its ticket
 * still matches referenciaGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse

// Carga diferida de la ficha de referencia.
private suspend fun InventarioViewModel.actualizarReferencia(
    ticket: Int,
    productoId: Long,
    loteId: Long,
    ref: LoteReferenciaResponse,
) {
    // A newer request changed the generation, so this older response is dropped instead of
    // overwriting it.
    if (ticket != referenciaGeneracion) return
    actualizarFichaDe(productoId) { it.copy(referencia = ReferenciaLoteState(loteId, false, ref)) }
}
