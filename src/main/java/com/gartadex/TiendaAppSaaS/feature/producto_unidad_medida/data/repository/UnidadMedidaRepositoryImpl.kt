/*
 * Implements the unit-of-measure repository by forwarding each operation to UnidadMedidaApiService
 * inside SafeApiCall, labelling every call with its own tag string. Reads go through executeGet
 * and return its result; writes go through execute and return nothing to the caller. Apart from
 * the api reference the class keeps no state, so calls do not depend on one another.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.api.UnidadMedidaApiService
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository

class UnidadMedidaRepositoryImpl(
    private val api: UnidadMedidaApiService
) : UnidadMedidaRepository {

    override suspend fun listarTodas(): List<UnidadMedidaResponse> =
        SafeApiCall.executeGet("UnidadesMedida.todas") { api.listarTodas() }

    override suspend fun listarParaCombo(): List<UnidadMedidaComboResponse> =
        SafeApiCall.executeGet("UnidadesMedida.combo") { api.listarParaCombo() }

    override suspend fun obtenerPorId(id: Long): UnidadMedidaResponse =
        SafeApiCall.executeGet("UnidadesMedida.detalle") { api.obtenerPorId(id) }

    /**
     * The idempotencyKey goes to api.crear exactly as received; this class neither creates nor
     * stores it.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearUnidadMedidaRequest) {
        SafeApiCall.execute("UnidadesMedida.crear") { api.crear(idempotencyKey, request) }
    }

    /**
     * Unlike crear, these writes take no idempotency key and pass only the id and any request
     * body.
     */
    override suspend fun actualizar(id: Long, request: ActualizarUnidadMedidaRequest) {
        SafeApiCall.execute("UnidadesMedida.actualizar") { api.actualizar(id, request) }
    }

    override suspend fun reactivar(id: Long) {
        SafeApiCall.execute("UnidadesMedida.reactivar") { api.reactivar(id) }
    }

    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute("UnidadesMedida.eliminar") { api.eliminar(id) }
    }
}
