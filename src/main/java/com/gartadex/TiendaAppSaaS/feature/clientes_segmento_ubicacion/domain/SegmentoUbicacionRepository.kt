/*
 * Declares the location-segment operations the UI uses: list the combo, fetch one, create, update
 * and deactivate. Every member is a suspend function, so callers need a coroutine. Results are the
 * remote response types themselves, with no separate domain model.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.domain

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.ActualizarSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.CrearSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionResponse

/**
 * Segmentos de ubicación de clientes (zonas). Only creation takes an idempotencyKey.
 */
interface SegmentoUbicacionRepository {
    suspend fun listarCombo(): List<SegmentoUbicacionComboResponse>
    suspend fun obtenerPorId(id: Long): SegmentoUbicacionResponse
    suspend fun crear(idempotencyKey: String, request: CrearSegmentoUbicacionRequest)
    suspend fun actualizar(id: Long, request: ActualizarSegmentoUbicacionRequest)
    suspend fun desactivar(id: Long)
}
