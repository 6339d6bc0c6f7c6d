/*
 * Implements ClienteRepository by forwarding each method to the matching ClienteApiService call,
 * wrapped in SafeApiCall. Queries for lists, detail, credit, account statement and exports go
 * through SafeApiCall.executeGet. Calls that create, change, deactivate, reactivate or delete go
 * through SafeApiCall.execute. Each wrapper receives a fixed label starting with "Clientes.". The
 * class holds no state besides the injected api, so calls can be made in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.api.ClienteApiService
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
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository

/**
 * The api service is taken through the constructor, and every method delegates to it without
 * adding any logic of its own.
 */
class ClienteRepositoryImpl(
    private val api: ClienteApiService
) : ClienteRepository {

    override suspend fun cargarPosLista(): List<ClienteAutoCompletarResponse> = SafeApiCall.executeGet("Clientes.posLista") { api.posLista() }

    override suspend fun pagoSelector(id: Long): ClienteSeleccionadoPagoResponse = SafeApiCall.executeGet("Clientes.pagoSelector") { api.pagoSelector(id) }

    /**
     * The nit string is passed unchanged, with no trimming or format check here.
     */
    override suspend fun buscarPorNit(nit: String): ClienteResumenResponse = SafeApiCall.executeGet("Clientes.porNit") { api.buscarPorNit(nit) }

    /**
     * Filter, page number and page size are forwarded as given, and the PageResponse comes back as
     * the api returns it.
     */
    override suspend fun listarPaginado(
        filtro: ClienteFiltroConsulta,
        pagina: Int,
        tamano: Int
    ): PageResponse<ClienteResumenResponse> = SafeApiCall.executeGet("Clientes.listar") { api.listarPaginado(filtro, pagina, tamano) }

    /**
     * The exported file comes back as raw bytes, and formato is passed through as a plain string
     * that is not checked against any list.
     */
    override suspend fun exportar(formato: String, filtro: ClienteFiltroConsulta): ByteArray = SafeApiCall.executeGet("Clientes.exportar") { api.exportar(formato, filtro) }

    override suspend fun obtenerPorId(id: Long): ClienteDetalleResponse = SafeApiCall.executeGet("Clientes.detalle") { api.obtenerPorId(id) }

    /**
     * The idempotency key is forwarded unchanged. This class neither creates nor checks it, so the
     * caller must supply it.
     */
    override suspend fun crearCliente(
        idempotencyKey: String,
        request: CrearClienteRequest
    ): ClienteResumenResponse = SafeApiCall.execute("Clientes.crear") { api.crearCliente(idempotencyKey, request) }

    /**
     * The api result is discarded, so the caller learns of success only when the call completes.
     */
    override suspend fun actualizarCliente(
        id: Long,
        request: ActualizarClienteRequest
    ) {
        SafeApiCall.execute("Clientes.actualizar") { api.actualizarCliente(id, request) }
    }

    /**
     * The razon text is forwarded as is, and an empty or blank reason is not rejected here.
     */
    override suspend fun desactivarCliente(id: Long, razon: String) {
        SafeApiCall.execute("Clientes.desactivar") { api.desactivarCliente(id, razon) }
    }

    override suspend fun reactivarCliente(id: Long) {
        SafeApiCall.execute("Clientes.reactivar") { api.reactivarCliente(id) }
    }

    /**
     * This uses its own endpoint and label, separate from desactivarCliente.
     */
    override suspend fun eliminarClienteFisico(id: Long) {
        SafeApiCall.execute("Clientes.eliminarFisico") { api.eliminarClienteFisico(id) }
    }

    override suspend fun obtenerCredito(id: Long): ClienteCreditoResponse = SafeApiCall.executeGet("Clientes.credito") { api.obtenerCredito(id) }

    /**
     * Of the four credit-changing calls, only this one carries an idempotency key. ajustarCredito,
     * bloquearCredito and reactivarCredito send just the id and request.
     */
    override suspend fun asignarCredito(
        idempotencyKey: String,
        id: Long,
        request: AsignarCreditoRequest
    ) {
        SafeApiCall.execute("Clientes.asignarCredito") { api.asignarCredito(idempotencyKey, id, request) }
    }

    override suspend fun ajustarCredito(
        id: Long,
        request: AjustarCreditoRequest
    ) {
        SafeApiCall.execute("Clientes.ajustarCredito") { api.ajustarCredito(id, request) }
    }

    override suspend fun bloquearCredito(
        id: Long,
        request: BloquearCreditoRequest
    ) {
        SafeApiCall.execute("Clientes.bloquearCredito") { api.bloquearCredito(id, request) }
    }

    override suspend fun reactivarCredito(
        id: Long,
        request: ReactivarCreditoRequest
    ) {
        SafeApiCall.execute("Clientes.reactivarCredito") { api.reactivarCredito(id, request) }
    }

    override suspend fun obtenerEstadoCuenta(id: Long): EstadoCuentaResponse = SafeApiCall.executeGet("Clientes.estadoCuenta") { api.obtenerEstadoCuenta(id) }

    /**
     * This is the byte-array counterpart of obtenerEstadoCuenta, with the format string passed
     * through unchecked.
     */
    override suspend fun exportarEstadoCuenta(
        id: Long,
        formato: String
    ): ByteArray = SafeApiCall.executeGet("Clientes.exportarEstadoCuenta") { api.exportarEstadoCuenta(id, formato) }

    /**
     * Like crearCliente, this call goes through execute and returns a typed response while also
     * carrying a caller-supplied idempotency key.
     */
    override suspend fun registrarAbonoMasivo(
        idempotencyKey: String,
        id: Long,
        request: AbonoMasivoRequest
    ): AbonoMasivoResponse = SafeApiCall.execute("Clientes.abonoMasivo") { api.registrarAbonoMasivo(idempotencyKey, id, request) }
}
