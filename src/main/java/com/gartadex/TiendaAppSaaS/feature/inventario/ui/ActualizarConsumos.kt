package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.ConsumoLoteResumenResponse

// Carga diferida de los consumos del lote en la ficha del producto.
private suspend fun InventarioViewModel.actualizarConsumos(
    ticket: Int,
    productoId: Long,
    loteId: Long,
    lista: List<ConsumoLoteResumenResponse>,
) {
    // Only a response whose ticket still matches consumosGeneracion is applied; others are
    // dropped.
    if (ticket != consumosGeneracion) return
    actualizarFichaDe(productoId) { it.copy(consumos = ConsumosLoteState(loteId, false, lista)) }
}
