/*
 * Declares suspend operations that create, query, void and edit transfers, taking and returning
 * the remote request and response types.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.EditarMetadatosTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.CrearTransferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

interface TransferenciaRepository {
    /**
     * Only creation and voiding take an idempotency key; metadata editing does not.
     */
    suspend fun crear(idempotencyKey: String, request: CrearTransferenciaRequest): CrearTransferenciaResponse
    /**
     * estado is nullable; page and size are passed as given.
     */
    suspend fun listarPaginado(estado: String?, page: Int, size: Int): PageResponse<TransferenciaResumenResponse>
    /**
     * Returns the full detail type, unlike the summary items in the paged listing.
     */
    suspend fun obtenerPorId(id: Long): TransferenciaDetalleResponse
    suspend fun anular(idempotencyKey: String, id: Long, motivo: String?)
    suspend fun editarMetadatos(id: Long, request: EditarMetadatosTransferenciaRequest)
}
