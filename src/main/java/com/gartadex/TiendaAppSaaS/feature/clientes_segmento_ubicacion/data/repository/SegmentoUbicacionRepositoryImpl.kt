/*
 * Implements the segment-location repository by forwarding each operation to the injected API
 * service, wrapped in SafeApiCall with its own operation label. Reads go through executeGet and
 * hand its result back to the caller. Create, update and deactivate go through execute and return
 * nothing. The class keeps no state beyond the service, so its calls need no particular order.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.api.SegmentoUbicacionApiService
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.ActualizarSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.CrearSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionResponse
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.domain.SegmentoUbicacionRepository

class SegmentoUbicacionRepositoryImpl(
    private val api: SegmentoUbicacionApiService
) : SegmentoUbicacionRepository {

    override suspend fun listarCombo(): List<SegmentoUbicacionComboResponse> =
        SafeApiCall.executeGet("SegmentosUbicacion.combo") {
            api.listarCombo()
        }

    override suspend fun obtenerPorId(id: Long): SegmentoUbicacionResponse =
        SafeApiCall.executeGet("SegmentosUbicacion.detalle") {
            api.obtenerPorId(id)
        }

    /**
     * The idempotency key is passed to the API unchanged; creation is the only operation here that
     * takes one, so the caller must supply it.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearSegmentoUbicacionRequest) {
        SafeApiCall.execute("SegmentosUbicacion.crear") {
            api.crear(idempotencyKey, request)
        }
    }

    override suspend fun actualizar(id: Long, request: ActualizarSegmentoUbicacionRequest) {
        SafeApiCall.execute("SegmentosUbicacion.actualizar") {
            api.actualizar(id, request)
        }
    }

    /**
     * Deactivation takes only the id and sends no request body.
     */
    override suspend fun desactivar(id: Long) {
        SafeApiCall.execute("SegmentosUbicacion.desactivar") {
            api.desactivar(id)
        }
    }
}
