/*
 * Declares the suspending operations for avisos: listing them, creating, updating, completing with
 * realizar, and deleting by Long id.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.ActualizarAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest

interface AvisoRepository {
    suspend fun listar(): List<Aviso>
    /**
     * Only crear takes an idempotency key, which the caller supplies alongside the request.
     */
    suspend fun crear(idempotencyKey: String, request: CrearAvisoRequest): Aviso
    suspend fun actualizar(id: Long, request: ActualizarAvisoRequest): Aviso
    suspend fun realizar(id: Long)
    suspend fun eliminar(id: Long)
}
