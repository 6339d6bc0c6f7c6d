/*
 * Emits to the collector a warning counting sale lines with no reference cost, or null when
 * inventory is advanced, there are no lines, or every line has a cost.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal suspend fun FacturacionViewModel.transformarAvisos(collector: FlowCollector<AvisoSinCosto?>, pair: Pair<List<Pair<Long, String>>, NivelInventario>) {
    val (lineas, nivel) = pair
    val source = if (nivel == NivelInventario.AVANZADO || lineas.isEmpty())
        flowOf<AvisoSinCosto?>(null)
    else {
        // If building the cost query throws, or the flow fails later, an empty map is used, so
        // every line counts as missing a cost.
        val costosSrc = runCatching {
            catalogo.observarCostosReferenciaPorIds(lineas.map { it.first })
        }.getOrElse { flowOf(emptyMap()) }
        costosSrc
            .catch { emit(emptyMap()) }
            .map { costos ->
                val sinReferencia = lineas.count { it.first !in costos }
                // Example: 3 lines with 2 costed gives AvisoSinCosto(1).
                sinReferencia.takeIf { it > 0 }?.let { AvisoSinCosto(it) }
            }
    }
    collector.emitAll(source)
}
