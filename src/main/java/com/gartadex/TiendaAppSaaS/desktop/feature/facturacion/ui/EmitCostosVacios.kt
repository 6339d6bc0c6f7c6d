package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

/** Si la consulta de costos falla, degrada al mapa vacío. */
internal suspend fun FlowCollector<Map<Long, Double>>.emitCostosVacios(
    @Suppress("UNUSED_PARAMETER") cause: Throwable,
) {
    // The cause is discarded, so downstream cannot tell a failed query from an empty cost map.
    emit(emptyMap())
}
