/*
 * Implements the movement repository by forwarding every call to the injected API service, one
 * method per endpoint, with no state of its own beyond that service. Each method that records or
 * changes movements takes an idempotency key, passes it through unchanged and wraps the call in
 * SafeApiCall.execute. The four read methods take no key and use SafeApiCall.executeGet instead.
 * Every wrapper call gets its own operation label, and no method relies on another having run
 * first.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.api.MovimientoFuenteApiService
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository

/**
 * Holds only the API service and maps nothing itself, so each declared return type is the response
 * type the wrapper hands back.
 */
class MovimientoFuenteRepositoryImpl(
    private val api: MovimientoFuenteApiService
) : MovimientoFuenteRepository {

    /**
     * All the write methods share this shape: the key and request go straight to the service,
     * inside execute, under a label naming the operation.
     */
    override suspend fun registrarSaldoInicial(
        idempotencyKey: String,
        request: MovimientoSimpleRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.saldoInicial") {
        api.registrarSaldoInicial(idempotencyKey, request)
    }

    override suspend fun registrarIngreso(
        idempotencyKey: String,
        request: MovimientoSimpleRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.ingreso") {
        api.registrarIngreso(idempotencyKey, request)
    }

    override suspend fun registrarEgreso(
        idempotencyKey: String,
        request: MovimientoSimpleRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.egreso") {
        api.registrarEgreso(idempotencyKey, request)
    }

    /**
     * Unlike the single-source writes, a transfer yields a list of movement responses from one
     * request.
     */
    override suspend fun registrarTransferencia(
        idempotencyKey: String,
        request: TransferenciaFuenteRequest
    ): List<MovimientoFuenteResponse> = SafeApiCall.execute("MovimientosFuente.transferencia") {
        api.registrarTransferencia(idempotencyKey, request)
    }

    override suspend fun registrarAjustePositivo(
        idempotencyKey: String,
        request: MovimientoSimpleRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.ajustePositivo") {
        api.registrarAjustePositivo(idempotencyKey, request)
    }

    override suspend fun registrarAjusteNegativo(
        idempotencyKey: String,
        request: MovimientoSimpleRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.ajusteNegativo") {
        api.registrarAjusteNegativo(idempotencyKey, request)
    }

    override suspend fun revertirMovimiento(
        idempotencyKey: String,
        request: RevertirMovimientoRequest
    ): MovimientoFuenteResponse = SafeApiCall.execute("MovimientosFuente.revertir") {
        api.revertirMovimiento(idempotencyKey, request)
    }

    /**
     * Reverting a transfer also returns a list, mirroring registrarTransferencia, while
     * revertirMovimiento returns a single response from the same request type.
     */
    override suspend fun revertirTransferencia(
        idempotencyKey: String,
        request: RevertirMovimientoRequest
    ): List<MovimientoFuenteResponse> = SafeApiCall.execute("MovimientosFuente.revertirTransferencia") {
        api.revertirTransferencia(idempotencyKey, request)
    }

    /**
     * Reads use executeGet and carry no idempotency key.
     */
    override suspend fun listarPorApertura(aperturaCajaId: Long): List<MovimientoFuenteResponse> =
        SafeApiCall.executeGet("MovimientosFuente.listarPorApertura") {
            api.listarPorApertura(aperturaCajaId)
        }

    /**
     * desde and hasta stay strings and are neither parsed nor checked here; all six arguments
     * reach the service in parameter order.
     */
    override suspend fun listarPorFuente(
        fuenteDineroId: Long,
        desde: String,
        hasta: String,
        origenTipo: List<String>,
        page: Int,
        size: Int
    ): PageResponse<MovimientoFuenteResponse> =
        SafeApiCall.executeGet("MovimientosFuente.listarPorFuente") {
            api.listarPorFuente(fuenteDineroId, desde, hasta, origenTipo, page, size)
        }

    /**
     * Returns the raw export bytes for the requested formato, which is passed on without any check
     * here.
     */
    override suspend fun exportarEstadoCuenta(
        fuenteDineroId: Long,
        formato: String,
        desde: String,
        hasta: String
    ): ByteArray = SafeApiCall.executeGet("MovimientosFuente.exportar") {
        api.exportarEstadoCuenta(fuenteDineroId, formato, desde, hasta)
    }

    override suspend fun obtenerUltimoCierre(fuenteDineroId: Long): CierreFuenteDiarioResponse =
        SafeApiCall.executeGet("MovimientosFuente.ultimoCierre") {
            api.obtenerUltimoCierre(fuenteDineroId)
        }

    /**
     * Running the daily closing is a write, so unlike obtenerUltimoCierre it goes through execute
     * and needs an idempotency key.
     */
    override suspend fun ejecutarCierreDiario(
        idempotencyKey: String,
        request: CierreDiarioRequest
    ): CierreFuenteDiarioResponse = SafeApiCall.execute("MovimientosFuente.cierreDiario") {
        api.ejecutarCierreDiario(idempotencyKey, request)
    }
}
