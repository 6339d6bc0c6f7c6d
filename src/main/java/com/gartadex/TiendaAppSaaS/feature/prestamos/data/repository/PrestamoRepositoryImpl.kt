/*
 * Implements the loan repository by forwarding each operation to PrestamoApiService inside a
 * SafeApiCall wrapper that is tagged with a label string such as "Prestamos.crear". Read
 * operations (list, export, summary, detail, people lookup) go through executeGet, and every
 * create, update, void or payment call goes through execute. The class keeps no state apart from
 * the injected api, so every call reaches the service.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.api.PrestamoApiService
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.MarcarIncobrableRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoPersonaComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository

/**
 * Results are not cached, so repeated calls with the same arguments each make a new service
 * request.
 */
class PrestamoRepositoryImpl(
    private val api: PrestamoApiService
) : PrestamoRepository {

    /**
     * The filter, page and size are passed through unchanged; no range or null check happens here.
     */
    override suspend fun listarPaginado(
        filtro: PrestamoFiltroConsulta,
        page: Int,
        size: Int
    ): PageResponse<PrestamoResumenResponse> =
        SafeApiCall.executeGet("Prestamos.listar") {
            api.listarPaginado(filtro, page, size)
        }

    /**
     * The formato string is forwarded without validation, and the export comes back as raw bytes
     * for the caller to save or share.
     */
    override suspend fun exportar(formato: String, filtro: PrestamoFiltroConsulta): ByteArray =
        SafeApiCall.executeGet("Prestamos.exportar") {
            api.exportar(formato, filtro)
        }

    override suspend fun resumen(): PrestamoKpisResponse =
        SafeApiCall.executeGet("Prestamos.resumen") {
            api.resumen()
        }

    override suspend fun obtenerPorId(id: Long): PrestamoDetalleResponse =
        SafeApiCall.executeGet("Prestamos.detalle") {
            api.obtenerPorId(id)
        }

    override suspend fun crear(request: CrearPrestamoRequest): PrestamoDetalleResponse =
        SafeApiCall.execute("Prestamos.crear") { api.crear(request) }

    override suspend fun actualizar(id: Long, request: ActualizarPrestamoRequest): PrestamoDetalleResponse =
        SafeApiCall.execute("Prestamos.actualizar") { api.actualizar(id, request) }

    /**
     * The same call both sets and clears the flag.
     */
    override suspend fun marcarIncobrable(id: Long, incobrable: Boolean): PrestamoDetalleResponse =
        SafeApiCall.execute("Prestamos.incobrable") {
            // The Boolean is wrapped into a MarcarIncobrableRequest body here, so callers never
            // build that request themselves.
            api.marcarIncobrable(id, MarcarIncobrableRequest(incobrable))
        }

    /**
     * Uses a block body so the value returned by execute is dropped and the function returns Unit.
     */
    override suspend fun anular(id: Long) {
        SafeApiCall.execute("Prestamos.anular") { api.anular(id) }
    }

    override suspend fun registrarAbono(id: Long, request: RegistrarAbonoPrestamoRequest): PrestamoDetalleResponse =
        SafeApiCall.execute("Prestamos.abonar") { api.registrarAbono(id, request) }

    /**
     * Both the loan id and the payment id are forwarded, and the call returns the loan's detail
     * after the request.
     */
    override suspend fun anularAbono(id: Long, abonoId: Long): PrestamoDetalleResponse =
        SafeApiCall.execute("Prestamos.anularAbono") { api.anularAbono(id, abonoId) }

    /**
     * A null or blank q is passed as is, so any filtering on it depends on the service.
     */
    override suspend fun listarPersonas(q: String?): List<PrestamoPersonaComboResponse> =
        SafeApiCall.executeGet("Prestamos.personas") { api.listarPersonas(q) }

    override suspend fun crearPersona(request: CrearPrestamoPersonaRequest): PrestamoPersonaComboResponse =
        SafeApiCall.execute("Prestamos.crearPersona") { api.crearPersona(request) }
}
