/*
 * Declares the warehouse operations available to the feature, all as suspend calls. listar returns
 * summaries and obtener returns one detail. crear takes an idempotency key and returns the created
 * summary. The other operations only change state and return nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.domain

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.ActualizarBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse

interface BodegaRepository {
    suspend fun listar(): List<BodegaResumenResponse>
    suspend fun obtener(id: Long): BodegaDetalleResponse
    suspend fun crear(idempotencyKey: String, request: CrearBodegaRequest): BodegaResumenResponse
    suspend fun actualizar(id: Long, request: ActualizarBodegaRequest)
    suspend fun marcarPrincipal(id: Long)
    suspend fun cambiarEstado(id: Long, activo: Boolean)
    suspend fun eliminar(id: Long)
}
