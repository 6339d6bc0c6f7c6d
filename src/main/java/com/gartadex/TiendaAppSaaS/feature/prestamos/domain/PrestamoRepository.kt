/*
 * Declares the suspending loan operations: paged listing and export that share the same
 * PrestamoFiltroConsulta, a KPI summary, fetch, create, update, write-off flagging, cancellation,
 * payments and their reversal, and lookup and creation of the people a loan can point to. Every
 * mutating call except anular returns the updated PrestamoDetalleResponse, so the caller gets the
 * new detail state directly from the call.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoPersonaComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse

interface PrestamoRepository {
    suspend fun listarPaginado(filtro: PrestamoFiltroConsulta, page: Int, size: Int): PageResponse<PrestamoResumenResponse>
    /**
     * Returns the raw file bytes for the requested formato, filtered the same way as
     * listarPaginado.
     */
    suspend fun exportar(formato: String, filtro: PrestamoFiltroConsulta): ByteArray
    suspend fun resumen(): PrestamoKpisResponse
    suspend fun obtenerPorId(id: Long): PrestamoDetalleResponse
    suspend fun crear(request: CrearPrestamoRequest): PrestamoDetalleResponse
    suspend fun actualizar(id: Long, request: ActualizarPrestamoRequest): PrestamoDetalleResponse
    suspend fun marcarIncobrable(id: Long, incobrable: Boolean): PrestamoDetalleResponse
    suspend fun anular(id: Long)
    suspend fun registrarAbono(id: Long, request: RegistrarAbonoPrestamoRequest): PrestamoDetalleResponse
    suspend fun anularAbono(id: Long, abonoId: Long): PrestamoDetalleResponse
    /**
     * q defaults to null, so the method can be called without a search term.
     */
    suspend fun listarPersonas(q: String? = null): List<PrestamoPersonaComboResponse>
    suspend fun crearPersona(request: CrearPrestamoPersonaRequest): PrestamoPersonaComboResponse
}
