/*
 * Implements the transfer repository by passing each operation to TransferenciaApiService inside a
 * SafeApiCall wrapper that is tagged with an operation name. The listing and lookup by id go
 * through executeGet. Create, cancel and metadata edits go through execute. The class keeps no
 * state beyond the injected API, so its methods need no particular call order.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.api.TransferenciaApiService
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.EditarMetadatosTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.CrearTransferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.domain.TransferenciaRepository

class TransferenciaRepositoryImpl(
    private val api: TransferenciaApiService
) : TransferenciaRepository {

    /**
     * The idempotency key comes from the caller and is passed to the API unchanged; this method
     * neither generates nor stores it.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearTransferenciaRequest): CrearTransferenciaResponse =
        SafeApiCall.execute("crearTransferencia") {
            api.crear(idempotencyKey, request)
        }

    /**
     * The estado filter may be null and is forwarded as is; page and size are not checked here.
     */
    override suspend fun listarPaginado(estado: String?, page: Int, size: Int): PageResponse<TransferenciaResumenResponse> =
        SafeApiCall.executeGet("listarTransferencias") {
            api.listarPaginado(estado, page, size)
        }

    override suspend fun obtenerPorId(id: Long): TransferenciaDetalleResponse =
        SafeApiCall.executeGet("obtenerTransferencia") {
            api.obtenerPorId(id)
        }

    override suspend fun anular(idempotencyKey: String, id: Long, motivo: String?) {
        SafeApiCall.execute("anularTransferencia") {
            api.anular(idempotencyKey, id, motivo)
        }
    }

    /**
     * Unlike crear and anular, this write takes no idempotency key.
     */
    override suspend fun editarMetadatos(id: Long, request: EditarMetadatosTransferenciaRequest) {
        SafeApiCall.execute("editarMetadatosTransferencia") {
            api.editarMetadatos(id, request)
        }
    }
}
