/*
 * Declares the suspending contract the conteo feature calls for its remote operations, typed by
 * request and response classes from the data.remote package and by the ConteoItemsFiltro and
 * ConteoRegistrosFiltro models. Paged listings come back wrapped in PageResponse, while
 * participants, captures and blocked products come back as plain lists. Creation and most
 * state-changing calls take a caller-supplied idempotencyKey, but actualizarMetadatos, quitarItem
 * and eliminarRegistro do not. Ids nest from conteoId to itemId to registroId, so item and
 * registro calls need a conteo id, such as the Long that crear or crearInicial returns.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.ActualizarConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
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
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsFiltro
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosFiltro

/**
 * Every member is suspend, so callers must run it inside a coroutine. The default arguments
 * declared here apply to calls made through this interface type, because implementations cannot
 * restate them.
 */
interface ConteoRepository {
    /**
     * The returned Long is the value that later members take as conteoId or id.
     */
    suspend fun crear(
        idempotencyKey: String,
        request: CrearRevisionConteoRequest
    ): Long

    suspend fun crearInicial(
        idempotencyKey: String,
        request: CrearConteoInicialRequest
    ): Long

    /**
     * Every filter defaults to null or false, and paging defaults to page 0 with size 20, so
     * calling listarPaginado() with no arguments compiles.
     */
    suspend fun listarPaginado(
        estado: String? = null,
        bodegaId: Long? = null,
        asignadoA: Long? = null,
        soloMias: Boolean = false,
        desde: String? = null,
        hasta: String? = null,
        page: Int = 0,
        size: Int = 20
    ): PageResponse<ConteoResumenResponse>

    /**
     * Returns product ids as Longs; bodegaId may be left null.
     */
    suspend fun productosBloqueados(bodegaId: Long? = null): List<Long>

    suspend fun obtenerPorId(id: Long): ConteoDetalleResponse

    suspend fun actualizarMetadatos(
        id: Long,
        request: ActualizarConteoRequest
    )

    suspend fun agregarItem(
        idempotencyKey: String,
        conteoId: Long,
        productoId: Long
    ): ConteoItemResponse

    suspend fun obtenerItem(conteoId: Long, itemId: Long): ConteoItemResponse

    /**
     * Unlike the paging arguments, filtro has no default, so callers must pass one, for example
     * ConteoItemsFiltro().
     */
    suspend fun listarItems(
        conteoId: Long,
        filtro: ConteoItemsFiltro,
        page: Int = 0,
        size: Int = 20
    ): PageResponse<ConteoItemResumenResponse>

    /**
     * Has the same shape as listarItems but takes ConteoRegistrosFiltro and returns
     * ConteoRegistroAuditoriaResponse pages.
     */
    suspend fun listarRegistros(
        conteoId: Long,
        filtro: ConteoRegistrosFiltro,
        page: Int = 0,
        size: Int = 20
    ): PageResponse<ConteoRegistroAuditoriaResponse>

    suspend fun listarParticipantes(conteoId: Long): List<ConteoParticipanteResponse>

    suspend fun quitarItem(conteoId: Long, itemId: Long)

    suspend fun agregarRegistro(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long,
        request: AgregarRegistroConteoRequest
    ): ConteoRegistroResponse

    suspend fun eliminarRegistro(
        conteoId: Long,
        itemId: Long,
        registroId: Long
    )

    suspend fun terminarItem(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long
    ): ConteoItemResponse

    suspend fun recontarItem(
        idempotencyKey: String,
        conteoId: Long,
        itemId: Long
    ): ConteoItemResponse

    suspend fun agregarCaptura(
        idempotencyKey: String,
        conteoId: Long,
        request: CapturaConteoRequest
    ): ConteoRegistroResponse

    /**
     * Takes a limite, default 30, in place of page and size, and returns a List rather than a
     * PageResponse.
     */
    suspend fun listarCapturas(
        conteoId: Long,
        soloMias: Boolean = false,
        limite: Int = 30
    ): List<ConteoRegistroResponse>

    /**
     * Unless the caller sets incluirCostos to true, this call passes false.
     */
    suspend fun datosCaptura(
        conteoId: Long,
        productoId: Long,
        incluirCostos: Boolean = false
    ): ConteoCapturaProductoResponse

    /**
     * Like confirmar, sembrar returns the full ConteoDetalleResponse instead of Unit.
     */
    suspend fun sembrar(idempotencyKey: String, conteoId: Long): ConteoDetalleResponse

    suspend fun confirmar(idempotencyKey: String, id: Long): ConteoDetalleResponse

    /**
     * The motivo argument may be null, and the call returns nothing.
     */
    suspend fun anular(idempotencyKey: String, id: Long, motivo: String?)
}
