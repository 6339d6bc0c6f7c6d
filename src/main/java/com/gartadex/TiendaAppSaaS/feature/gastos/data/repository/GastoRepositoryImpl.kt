/*
 * Adapts the remote gastos service to the repository contract. Each method forwards its arguments
 * unchanged to one GastoApiService call wrapped in SafeApiCall, with a fixed label string per
 * operation. Queries (account classification, paged list, detail, export, internal-consumption
 * reasons) go through executeGet, while every write goes through execute. No state is kept between
 * calls, so the methods can be called in any order, and the only shared value is the injected api.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.api.GastoApiService
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.EditarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoCajaRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository

/**
 * Implementación del contrato [GastoRepository].
 *
 * Delega cada operación al [api] a través de [SafeApiCall].
 */
class GastoRepositoryImpl(
    private val api: GastoApiService
) : GastoRepository {

    override suspend fun listarCuentasContables(): List<ClasificacionCuentasGastoResponse> =
        SafeApiCall.executeGet("Gastos.cuentasContables") {
            api.listarCuentasContables()
        }

    /**
     * The filter, page and size pass straight to the service; this layer neither checks the page
     * range nor adjusts the values.
     */
    override suspend fun listarPaginado(
        filtro: GastoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<GastoResumenResponse> =
        SafeApiCall.executeGet("Gastos.listar") {
            api.listarPaginado(filtro, page, size)
        }

    override suspend fun obtenerPorId(id: Long): GastoDetalleResponse =
        SafeApiCall.executeGet("Gastos.detalle") {
            api.obtenerPorId(id)
        }

    /**
     * Returns the exported file as raw bytes in the requested formato, which is forwarded as given
     * with no validation here.
     */
    override suspend fun exportar(formato: String, filtro: GastoFiltroConsulta): ByteArray =
        SafeApiCall.executeGet("Gastos.exportar") {
            api.exportar(formato, filtro)
        }

    /**
     * The idempotencyKey is forwarded untouched, and this layer neither generates nor stores it,
     * so keeping it the same across retries of one registration is up to the caller.
     */
    override suspend fun registrarGasto(
        idempotencyKey: String,
        request: RegistrarGastoRequest
    ): GastoDetalleResponse =
        SafeApiCall.execute("Gastos.registrar") {
            api.registrarGasto(idempotencyKey, request)
        }

    override suspend fun registrarGastoCaja(
        idempotencyKey: String,
        request: RegistrarGastoCajaRequest
    ): GastoDetalleResponse =
        SafeApiCall.execute("Gastos.registrarCaja") {
            api.registrarGastoCaja(idempotencyKey, request)
        }

    /**
     * Unlike the register and void operations, editing passes no idempotency key, only the id and
     * the request.
     */
    override suspend fun editarGasto(
        id: Long,
        request: EditarGastoRequest
    ): GastoDetalleResponse =
        SafeApiCall.execute("Gastos.editar") {
            api.editarGasto(id, request)
        }

    override suspend fun listarMotivosConsumoInterno(): List<MotivoConsumoInternoResponse> =
        SafeApiCall.executeGet("Gastos.motivosConsumo") {
            api.listarMotivosConsumoInterno()
        }

    override suspend fun registrarConsumoInterno(
        idempotencyKey: String,
        request: RegistrarConsumoInternoRequest
    ): GastoDetalleResponse =
        SafeApiCall.execute("Gastos.consumoInterno") {
            api.registrarConsumoInterno(idempotencyKey, request)
        }

    /**
     * Has no return value: the result of the execute call is discarded, so the caller gets nothing
     * back beyond the call completing.
     */
    override suspend fun anularGasto(
        idempotencyKey: String,
        id: Long,
        request: AnularGastoRequest
    ) {
        SafeApiCall.execute("Gastos.anular") {
            api.anularGasto(idempotencyKey, id, request)
        }
    }
}
