/*
 * Declares the suspend contract for a cash-drawer shift: finding drawers for a device, preparing
 * and opening a shift, pausing and resuming it, closing it as cashier or admin, and reading
 * history, sources, summary, report link and an export. Every method returns the data-layer
 * response types as they are, with no domain mapping.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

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

/**
 * Contrato del módulo de apertura y cierre de caja.
 */
interface AperturaCajaRepository {
    suspend fun listarCajasParaApertura(deviceUuid: String): List<CajaAperturaItemResponse>
    suspend fun prepararApertura(cajaId: Long): PreparacionAperturaResponse
    /**
     * The idempotency key is a separate argument from the request body, so a retried opening can
     * resend the same body under the same key.
     */
    suspend fun abrirCaja(idempotencyKey: String, request: AbrirCajaRequest): AperturaCajaResponse
    /**
     * Takes the opening id, not a cajaId like the listing calls, and returns the ticket that
     * ComprobanteCierre wraps.
     */
    suspend fun cerrarCaja(id: Long, request: CerrarCajaRequest): CierreTicketResponse
    /** Cierre por gerente/admin. */
    suspend fun cerrarCajaAdmin(id: Long, request: CerrarCajaAdminRequest): CierreTicketResponse
    suspend fun pausarCaja(id: Long)
    suspend fun reanudarCaja(id: Long)
    /**
     * Nullable, unlike obtenerPorId, so callers must handle a drawer with no active opening.
     */
    suspend fun obtenerAperturaActiva(cajaId: Long): AperturaCajaResponse?
    suspend fun obtenerPorId(id: Long): AperturaCajaResponse
    suspend fun listarHistorialPorCaja(cajaId: Long): List<AperturaCajaResponse>
    suspend fun listarFuentesPorCaja(cajaId: Long): List<CajaFuenteResponse>
    suspend fun obtenerResumenCierre(id: Long): ResumenCierreTurnoResponse
    /**
     * Nullable, so a report link may be absent.
     */
    suspend fun obtenerUrlReporteCierre(id: Long): String?
    suspend fun resolverDiferencia(id: Long, request: ResolverDiferenciaRequest): AperturaCajaResponse
    /**
     * Every filter is nullable, and the result is raw bytes rather than parsed items.
     */
    suspend fun exportarHistorial(cajaId: Long?, desde: String?, hasta: String?): ByteArray
}
