/*
 * Implements AperturaCajaRepository by forwarding each method to exactly one
 * AperturaCajaApiService call, wrapped in SafeApiCall with its own text label. Listing, detail,
 * summary, report-URL and export methods go through SafeApiCall.executeGet. Opening, closing,
 * admin closing, pausing, resuming and resolving a difference go through SafeApiCall.execute. The
 * class keeps no state of its own beyond the injected api, so it imposes no call order.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaAdminRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.ResolverDiferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository

/**
 * The api is the only dependency, shared by every method and never reassigned.
 */
class AperturaCajaRepositoryImpl(
    private val api: AperturaCajaApiService,
) : AperturaCajaRepository {

    /**
     * Each method passes a distinct label such as this one, so every call site stays
     * distinguishable to SafeApiCall.
     */
    override suspend fun listarCajasParaApertura(deviceUuid: String): List<CajaAperturaItemResponse> =
        SafeApiCall.executeGet("AperturasCaja.cajas") {
            api.listarCajasParaApertura(deviceUuid)
        }

    override suspend fun prepararApertura(cajaId: Long): PreparacionAperturaResponse =
        SafeApiCall.executeGet("AperturasCaja.preparacion") {
            api.prepararApertura(cajaId)
        }

    override suspend fun abrirCaja(
        idempotencyKey: String,
        request: AbrirCajaRequest,
    ): AperturaCajaResponse = SafeApiCall.execute("AperturasCaja.abrir") {
        api.abrirCaja(idempotencyKey, request)
    }

    override suspend fun cerrarCaja(
        id: Long,
        request: CerrarCajaRequest,
    ): CierreTicketResponse = SafeApiCall.execute("AperturasCaja.cerrar") {
        api.cerrarCaja(id, request)
    }

    override suspend fun cerrarCajaAdmin(
        id: Long,
        request: CerrarCajaAdminRequest,
    ): CierreTicketResponse = SafeApiCall.execute("AperturasCaja.cerrarAdmin") {
        api.cerrarCajaAdmin(id, request)
    }

    override suspend fun pausarCaja(id: Long) {
        // The method returns Unit, so whatever the wrapped call yields is dropped; a caller only
        // sees failures through SafeApiCall's own handling.
        SafeApiCall.execute("AperturasCaja.pausar") { api.pausarCaja(id) }
    }

    override suspend fun reanudarCaja(id: Long) {
        SafeApiCall.execute("AperturasCaja.reanudar") { api.reanudarCaja(id) }
    }

    override suspend fun obtenerAperturaActiva(cajaId: Long): AperturaCajaResponse? =
        SafeApiCall.executeGet("AperturasCaja.activa") { api.obtenerAperturaActiva(cajaId) }

    override suspend fun obtenerPorId(id: Long): AperturaCajaResponse =
        SafeApiCall.executeGet("AperturasCaja.detalle") { api.obtenerDetalle(id) }

    override suspend fun listarHistorialPorCaja(cajaId: Long): List<AperturaCajaResponse> =
        SafeApiCall.executeGet("AperturasCaja.historialPorCaja") {
            api.listarHistorialPorCaja(cajaId)
        }

    override suspend fun listarFuentesPorCaja(cajaId: Long): List<CajaFuenteResponse> =
        SafeApiCall.executeGet("AperturasCaja.fuentesPorCaja") {
            api.listarFuentesPorCaja(cajaId)
        }

    override suspend fun obtenerResumenCierre(id: Long): ResumenCierreTurnoResponse =
        SafeApiCall.executeGet("AperturasCaja.resumenCierre") { api.obtenerResumenCierre(id) }

    override suspend fun obtenerUrlReporteCierre(id: Long): String? =
        SafeApiCall.executeGet("AperturasCaja.reporteCierre") { api.obtenerUrlReporteCierre(id) }

    override suspend fun resolverDiferencia(
        id: Long,
        request: ResolverDiferenciaRequest,
    ): AperturaCajaResponse = SafeApiCall.execute("AperturasCaja.resolverDiferencia") {
        api.resolverDiferencia(id, request)
    }

    override suspend fun exportarHistorial(
        cajaId: Long?,
        desde: String?,
        hasta: String?,
    ): ByteArray = SafeApiCall.executeGet("AperturasCaja.exportar") {
        api.exportarAperturas(cajaId, desde, hasta)
    }
}
