package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emite el conjunto de uuids de ventas que tienen cliente asignado
 * o un nombre de referencia no vacío.
 */
private class ClientesConClienteFlow(
    private val source: Flow<List<VentaEnCursoEntity>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Emits one set per source list, so an empty list gives an empty set. Whitespace-only
        // names do not count, and repeated uuidSync values collapse.
        source.collect { ventas ->
            collector.emit(
                ventas
                    .filter { it.clienteId != null || !it.nombreReferencia.isNullOrBlank() }
                    .map { it.uuidSync }
                    .toSet(),
            )
        }
    }
}
