/*
 * Declares the suspend operations on clients: lookups by id or NIT, a filtered paginated list and
 * export, create, update, deactivate, reactivate and physical delete, credit assignment,
 * adjustment, blocking and reactivation, and the account statement with its export and bulk
 * payments. Inputs and outputs are the request and response DTOs of the remote layer, so callers
 * work with those types directly.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AbonoMasivoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ActualizarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AjustarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AsignarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.BloquearCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ReactivarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.AbonoMasivoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteCreditoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteSeleccionadoPagoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaResponse

interface ClienteRepository {
    suspend fun cargarPosLista(): List<ClienteAutoCompletarResponse>
    suspend fun pagoSelector(id: Long): ClienteSeleccionadoPagoResponse
    suspend fun buscarPorNit(nit: String): ClienteResumenResponse
    /**
     * Filtering and paging are separate arguments, so the same ClienteFiltroConsulta can be reused
     * across pages and passed unchanged to exportar.
     */
    suspend fun listarPaginado(
        filtro: ClienteFiltroConsulta,
        pagina: Int,
        tamano: Int,
    ): PageResponse<ClienteResumenResponse>
    /**
     * Returns the exported file as raw bytes; formato is a plain string, so nothing here restricts
     * its values.
     */
    suspend fun exportar(formato: String, filtro: ClienteFiltroConsulta): ByteArray
    suspend fun obtenerPorId(id: Long): ClienteDetalleResponse
    /**
     * Only crearCliente, asignarCredito and registrarAbonoMasivo take an idempotencyKey; the other
     * writes, such as actualizarCliente or ajustarCredito, have none.
     */
    suspend fun crearCliente(idempotencyKey: String, request: CrearClienteRequest): ClienteResumenResponse
    suspend fun actualizarCliente(id: Long, request: ActualizarClienteRequest)
    /**
     * Deactivation takes a reason, while reactivarCliente and eliminarClienteFisico take only the
     * id.
     */
    suspend fun desactivarCliente(id: Long, razon: String)
    suspend fun reactivarCliente(id: Long)
    suspend fun eliminarClienteFisico(id: Long)
    suspend fun obtenerCredito(id: Long): ClienteCreditoResponse
    suspend fun asignarCredito(idempotencyKey: String, id: Long, request: AsignarCreditoRequest)
    suspend fun ajustarCredito(id: Long, request: AjustarCreditoRequest)
    suspend fun bloquearCredito(id: Long, request: BloquearCreditoRequest)
    suspend fun reactivarCredito(id: Long, request: ReactivarCreditoRequest)
    suspend fun obtenerEstadoCuenta(id: Long): EstadoCuentaResponse
    suspend fun exportarEstadoCuenta(id: Long, formato: String): ByteArray
    suspend fun registrarAbonoMasivo(idempotencyKey: String, id: Long, request: AbonoMasivoRequest): AbonoMasivoResponse
}
