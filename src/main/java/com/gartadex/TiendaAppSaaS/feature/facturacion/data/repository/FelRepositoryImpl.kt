/*
 * Implements FelRepository by forwarding each call to FelApiService inside SafeApiCall, passing a
 * string label that names the operation together with the lambda that makes the request.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api.FelApiService
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.ConsultaNitResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository

class FelRepositoryImpl(
    private val api: FelApiService
) : FelRepository {

    /**
     * Passes the nit string to the API unchanged and routes the call through executeGet under the
     * label Fel.consultarNit.
     */
    override suspend fun consultarNit(nit: String): ConsultaNitResponse =
        SafeApiCall.executeGet("Fel.consultarNit") { api.consultarNit(nit) }

    /**
     * Unlike the two lookups, certification goes through SafeApiCall.execute rather than
     * executeGet.
     */
    override suspend fun certificar(request: CertificarFelRequest): DocumentoFelResponse =
        SafeApiCall.execute("Fel.certificar") { api.certificar(request) }

    /**
     * Uses executeGet under the label Fel.documentoPorVenta and returns the same response type as
     * certificar.
     */
    override suspend fun obtenerDocumentoPorVenta(ventaId: Long): DocumentoFelResponse =
        SafeApiCall.executeGet("Fel.documentoPorVenta") { api.obtenerDocumentoPorVenta(ventaId) }
}
