/*
 * Declares the suspend contract for recording, reverting, listing and exporting money-source
 * movements and daily closings. The Koin module binds it to MovimientoFuenteRepositoryImpl. Each
 * write takes an idempotencyKey next to its request. Reads take ids, date strings and paging
 * values instead.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse

interface MovimientoFuenteRepository {
    /**
     * Single-movement writes share MovimientoSimpleRequest and return a nullable
     * MovimientoFuenteResponse, so callers must handle null.
     */
    suspend fun registrarSaldoInicial(idempotencyKey: String, request: MovimientoSimpleRequest): MovimientoFuenteResponse?
    suspend fun registrarIngreso(idempotencyKey: String, request: MovimientoSimpleRequest): MovimientoFuenteResponse?
    suspend fun registrarEgreso(idempotencyKey: String, request: MovimientoSimpleRequest): MovimientoFuenteResponse?
    suspend fun registrarTransferencia(idempotencyKey: String, request: TransferenciaFuenteRequest): List<MovimientoFuenteResponse>?
    suspend fun registrarAjustePositivo(idempotencyKey: String, request: MovimientoSimpleRequest): MovimientoFuenteResponse?
    suspend fun registrarAjusteNegativo(idempotencyKey: String, request: MovimientoSimpleRequest): MovimientoFuenteResponse?
    suspend fun revertirMovimiento(idempotencyKey: String, request: RevertirMovimientoRequest): MovimientoFuenteResponse?
    suspend fun revertirTransferencia(idempotencyKey: String, request: RevertirMovimientoRequest): List<MovimientoFuenteResponse>?
    suspend fun listarPorApertura(aperturaCajaId: Long): List<MovimientoFuenteResponse>?
    suspend fun listarPorFuente(fuenteDineroId: Long, desde: String, hasta: String, origenTipo: List<String>, page: Int, size: Int): PageResponse<MovimientoFuenteResponse>
    /**
     * The export comes back as raw bytes in the requested formato rather than as parsed data.
     */
    suspend fun exportarEstadoCuenta(fuenteDineroId: Long, formato: String, desde: String, hasta: String): ByteArray
    /**
     * The latest closing may be missing, so this result is nullable, unlike ejecutarCierreDiario.
     */
    suspend fun obtenerUltimoCierre(fuenteDineroId: Long): CierreFuenteDiarioResponse?
    suspend fun ejecutarCierreDiario(idempotencyKey: String, request: CierreDiarioRequest): CierreFuenteDiarioResponse
}
