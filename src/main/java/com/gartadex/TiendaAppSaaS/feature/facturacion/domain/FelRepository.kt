/*
 * Declares the suspend contract that FelRepositoryImpl implements: a NIT lookup, certifying a
 * request and fetching the document for a sale id.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.domain

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.ConsultaNitResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse

interface FelRepository {
    suspend fun consultarNit(nit: String): ConsultaNitResponse
    suspend fun certificar(request: CertificarFelRequest): DocumentoFelResponse
    /**
     * Returns DocumentoFelResponse, the type that certificar also returns.
     */
    suspend fun obtenerDocumentoPorVenta(ventaId: Long): DocumentoFelResponse
}
