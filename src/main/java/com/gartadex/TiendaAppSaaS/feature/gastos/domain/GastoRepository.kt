/*
 * Declares the suspend operations the gastos feature uses to read, export, register, edit and
 * annul expenses, so every call must run inside a coroutine. It takes request types from the
 * remote data layer and returns its response types. Listing and export share one
 * GastoFiltroConsulta, so the exported file can follow the same filters as the list on screen.
 * Each registration and the annulment also take an idempotency key, while editing does not.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.EditarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoCajaRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse

interface GastoRepository {
    suspend fun listarCuentasContables(): List<ClasificacionCuentasGastoResponse>

    /**
     * Returns one page of summaries for the given filter, page number and page size, wrapped in
     * PageResponse.
     */
    suspend fun listarPaginado(
        filtro: GastoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<GastoResumenResponse>

    suspend fun obtenerPorId(id: Long): GastoDetalleResponse

    /**
     * Exporta el listado filtrado como bytes de archivo.
     */
    suspend fun exportar(formato: String, filtro: GastoFiltroConsulta): ByteArray

    /**
     * The caller supplies the idempotency key next to the request body.
     */
    suspend fun registrarGasto(
        idempotencyKey: String,
        request: RegistrarGastoRequest
    ): GastoDetalleResponse

    suspend fun registrarGastoCaja(
        idempotencyKey: String,
        request: RegistrarGastoCajaRequest
    ): GastoDetalleResponse

    /**
     * Unlike the registrations, editing is addressed by the gasto id and takes no idempotency key.
     */
    suspend fun editarGasto(id: Long, request: EditarGastoRequest): GastoDetalleResponse

    suspend fun listarMotivosConsumoInterno(): List<MotivoConsumoInternoResponse>

    suspend fun registrarConsumoInterno(
        idempotencyKey: String,
        request: RegistrarConsumoInternoRequest
    ): GastoDetalleResponse

    /**
     * Returns nothing, so a caller that needs the updated detail must fetch it again with
     * obtenerPorId.
     */
    suspend fun anularGasto(
        idempotencyKey: String,
        id: Long,
        request: AnularGastoRequest
    )
}
