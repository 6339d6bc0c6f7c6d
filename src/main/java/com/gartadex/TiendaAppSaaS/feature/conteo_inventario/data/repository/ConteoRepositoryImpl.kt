/*
 * Implements the inventory-count repository as a thin layer over the remote service: each method
 * forwards its arguments to the matching call on api and wraps that call in SafeApiCall under its
 * own label string. In this class every call that creates, changes or removes something goes
 * through execute, and every read goes through executeGet. Most creating and state-changing
 * operations take an idempotency key from the caller and pass it through untouched, so a retry can
 * reuse the caller's key. No state is kept between calls, so each method's result depends only on
 * its arguments and the service's reply.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api.ConteoApiService
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.ActualizarConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarItemConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AnularConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoCapturaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsFiltro
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosFiltro

/**
 * Holds nothing but the injected service; there is no cache, and each method delegates to api on
 * every call.
 */
class ConteoRepositoryImpl(
    private val api: ConteoApiService,
) : ConteoRepository {

    /**
     * The creation response is reduced to its id, so callers get only the new count's identifier
     * and need obtenerPorId for its details.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearRevisionConteoRequest): Long =
        SafeApiCall.execute("crearConteo") { api.crear(idempotencyKey, request) }.id

    /**
     * Same reduction to the id as crear, for the initial-count request type.
     */
    override suspend fun crearInicial(idempotencyKey: String, request: CrearConteoInicialRequest): Long =
        SafeApiCall.execute("crearConteoInicial") { api.crearInicial(idempotencyKey, request) }.id

    /**
     * All nullable filters are forwarded as given, with no blank-to-null cleanup, unlike
     * listarItems and listarRegistros.
     */
    override suspend fun listarPaginado(
        estado: String?, bodegaId: Long?, asignadoA: Long?, soloMias: Boolean,
        desde: String?, hasta: String?, page: Int, size: Int,
    ): PageResponse<ConteoResumenResponse> =
        SafeApiCall.executeGet("listarConteos") {
            api.listarPaginado(estado, bodegaId, asignadoA, soloMias, desde, hasta, page, size)
        }

    /**
     * bodegaId may be null and is forwarded as is; the result is a plain list of product ids, not
     * a page.
     */
    override suspend fun productosBloqueados(bodegaId: Long?): List<Long> =
        SafeApiCall.executeGet("conteoProductosBloqueados") {
            api.productosBloqueados(bodegaId)
        }

    override suspend fun obtenerPorId(id: Long): ConteoDetalleResponse =
        SafeApiCall.executeGet("obtenerConteo") { api.obtenerPorId(id) }

    /**
     * The service's result is discarded and the method returns Unit, so callers must reload the
     * count to see the change.
     */
    override suspend fun actualizarMetadatos(id: Long, request: ActualizarConteoRequest) {
        SafeApiCall.execute("actualizarMetadatosConteo") { api.actualizarMetadatos(id, request) }
    }

    /**
     * Callers pass only the product id; the request body is built here from it.
     */
    override suspend fun agregarItem(
        idempotencyKey: String,
        conteoId: Long,
        productoId: Long,
    ): ConteoItemResponse = SafeApiCall.execute("agregarItemConteo") {
        api.agregarItem(idempotencyKey, conteoId, AgregarItemConteoRequest(productoId))
    }

    override suspend fun obtenerItem(conteoId: Long, itemId: Long): ConteoItemResponse =
        SafeApiCall.executeGet("obtenerItemConteo") { api.obtenerItem(conteoId, itemId) }

    /**
     * Search text goes through ifBlank, so "   " or "" becomes null and no text filter is sent,
     * while " pan " is sent unchanged because ifBlank does not trim.
     */
    override suspend fun listarItems(
        conteoId: Long, filtro: ConteoItemsFiltro, page: Int, size: Int,
    ): PageResponse<ConteoItemResumenResponse> = SafeApiCall.executeGet("listarItemsConteo") {
        // The third parameter is passed positionally and is always null here; sort and dir both
        // come from filtro.orden.
        api.listarItems(
            id = conteoId,
            q = filtro.q?.ifBlank { null },
            null,
            usuarioEmpresaId = filtro.usuarioEmpresaId,
            bodegaId = filtro.bodegaId,
            sort = filtro.orden.sort,
            dir = filtro.orden.dir,
            page = page,
            size = size,
        )
    }

    /**
     * Applies the same blank-to-null rule for q as listarItems; desde and hasta are forwarded as
     * strings without any parsing or range check.
     */
    override suspend fun listarRegistros(
        conteoId: Long, filtro: ConteoRegistrosFiltro, page: Int, size: Int,
    ): PageResponse<ConteoRegistroAuditoriaResponse> = SafeApiCall.executeGet("listarRegistrosConteo") {
        api.listarRegistros(
            id = conteoId,
            q = filtro.q?.ifBlank { null },
            usuarioEmpresaId = filtro.usuarioEmpresaId,
            bodegaId = filtro.bodegaId,
            productoId = filtro.productoId,
            desde = filtro.desde,
            hasta = filtro.hasta,
            sort = filtro.orden.sort,
            dir = filtro.orden.dir,
            page = page,
            size = size,
        )
    }

    /**
     * Returns the full participant list in one call, with no paging.
     */
    override suspend fun listarParticipantes(conteoId: Long): List<ConteoParticipanteResponse> =
        SafeApiCall.executeGet("listarParticipantesConteo") { api.listarParticipantes(conteoId) }

    /**
     * Returns Unit; the removed item is not echoed back.
     */
    override suspend fun quitarItem(conteoId: Long, itemId: Long) {
        SafeApiCall.execute("quitarItemConteo") { api.quitarItem(conteoId, itemId) }
    }

    /**
     * Unlike agregarItem, the request body is built by the caller and passed through whole.
     */
    override suspend fun agregarRegistro(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long,
        request: AgregarRegistroConteoRequest,
    ): ConteoRegistroResponse = SafeApiCall.execute("agregarRegistroConteo") {
        api.agregarRegistro(idempotencyKey, conteoId, itemId, request)
    }

    /**
     * The record is addressed by count, item and record id together, and nothing is returned.
     */
    override suspend fun eliminarRegistro(conteoId: Long, itemId: Long, registroId: Long) {
        SafeApiCall.execute("eliminarRegistroConteo") { api.eliminarRegistro(conteoId, itemId, registroId) }
    }

    /**
     * Returns the updated item so the caller can refresh that item alone.
     */
    override suspend fun terminarItem(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long,
    ): ConteoItemResponse = SafeApiCall.execute("terminarItemConteo") {
        api.terminarItem(idempotencyKey, conteoId, itemId)
    }

    /**
     * Same shape as terminarItem, including the idempotency key and the returned item.
     */
    override suspend fun recontarItem(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long,
    ): ConteoItemResponse = SafeApiCall.execute("recontarItemConteo") {
        api.recontarItem(idempotencyKey, conteoId, itemId)
    }

    /**
     * Takes no item id, unlike agregarRegistro; the capture is posted at count level with the
     * caller's request body.
     */
    override suspend fun agregarCaptura(
        idempotencyKey: String,
        conteoId: Long,
        request: CapturaConteoRequest,
    ): ConteoRegistroResponse = SafeApiCall.execute("agregarCapturaConteo") {
        api.agregarCaptura(idempotencyKey, conteoId, request)
    }

    /**
     * soloMias and limite are forwarded unchanged; the result is a plain list rather than a page.
     */
    override suspend fun listarCapturas(
        conteoId: Long,
        soloMias: Boolean,
        limite: Int,
    ): List<ConteoRegistroResponse> =
        SafeApiCall.executeGet("listarCapturasConteo") { api.listarCapturas(conteoId, soloMias, limite) }

    /**
     * incluirCostos is forwarded as given, so the same product can be fetched with or without
     * costs.
     */
    override suspend fun datosCaptura(
        conteoId: Long,
        productoId: Long,
        incluirCostos: Boolean,
    ): ConteoCapturaProductoResponse =
        SafeApiCall.executeGet("datosCapturaConteo") { api.datosCaptura(conteoId, productoId, incluirCostos) }

    /**
     * Returns the full count detail, so callers can refresh their view without a separate
     * obtenerPorId call.
     */
    override suspend fun sembrar(idempotencyKey: String, conteoId: Long): ConteoDetalleResponse =
        SafeApiCall.execute("sembrarConteoInicial") { api.sembrar(idempotencyKey, conteoId) }

    /**
     * Like sembrar, answers with the whole updated count detail.
     */
    override suspend fun confirmar(idempotencyKey: String, id: Long): ConteoDetalleResponse =
        SafeApiCall.execute("confirmarConteo") { api.confirmar(idempotencyKey, id) }

    /**
     * motivo may be null; it is wrapped in AnularConteoRequest either way, and the method returns
     * Unit.
     */
    override suspend fun anular(idempotencyKey: String, id: Long, motivo: String?) {
        SafeApiCall.execute("anularConteo") {
            api.anular(idempotencyKey, id, AnularConteoRequest(motivo))
        }
    }
}
