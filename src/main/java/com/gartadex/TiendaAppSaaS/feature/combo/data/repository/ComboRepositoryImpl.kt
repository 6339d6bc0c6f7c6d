/*
 * Combo repository that sends each operation to ComboApiService through SafeApiCall, using
 * executeGet for the three reads and execute for the writes, each under its own tag string. The
 * only state is the injected api. Most methods return the wrapped result as is. The history call
 * maps each item to the domain type, creation keeps only the new id, and image upload keeps only
 * the full image URL.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api.ComboApiService
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboCreadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ImagenComboResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.toDominio

/**
 * Implementación del [ComboRepository] que delega cada llamada al
 * [SafeApiCall].
 */
class ComboRepositoryImpl(
    private val api: ComboApiService
) : ComboRepository {

    /**
     * Page, size and the nullable estado filter are passed unchanged to api.paginar, so a null
     * estado reaches the API as null.
     */
    override suspend fun listarPaginado(
        page: Int,
        size: Int,
        estado: Boolean?
    ): PageResponse<ComboListadoResponse> = SafeApiCall.executeGet(tag = "Combos.listar") {
        api.paginar(page = page, size = size, estado = estado)
    }

    override suspend fun obtenerDetalle(id: Long): ComboDetalleResponse =
        SafeApiCall.executeGet(tag = "Combos.detalle") { api.obtener(id) }

    override suspend fun listarHistorial(comboId: Long): List<HistorialPrecioEvento> =
        SafeApiCall.executeGet(tag = "Combos.historial") { api.listarHistorial(comboId) }
            .map { it.toDominio() }

    /**
     * The idempotencyKey goes to the API together with the request. Only the id of the created
     * combo is returned.
     */
    override suspend fun crear(idempotencyKey: String, request: CrearComboRequest): Long =
        SafeApiCall.execute(tag = "Combos.crear") { api.crear(idempotencyKey, request) }.id

    /**
     * Whatever SafeApiCall returns here is discarded, so callers get Unit.
     */
    override suspend fun actualizar(id: Long, request: ActualizarComboRequest) {
        SafeApiCall.execute(tag = "Combos.actualizar") { api.actualizar(id, request) }
    }

    /**
     * As in actualizar, only the call itself matters and its result is dropped.
     */
    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute(tag = "Combos.eliminar") { api.eliminar(id) }
    }

    override suspend fun reactivar(id: Long) {
        SafeApiCall.execute(tag = "Combos.reactivar") { api.reactivar(id) }
    }

    /**
     * Both image byte arrays and the reemplazar flag go to the API in a single call.
     */
    override suspend fun subirImagen(
        id: Long,
        reemplazar: Boolean,
        full: ByteArray,
        thumb: ByteArray
    ): String = SafeApiCall.execute(tag = "Combos.imagen") {
        // orEmpty turns a null urlImagenFull into "", so callers always receive a non-null String.
        api.subirImagen(
            id = id,
            reemplazar = reemplazar,
            full = full,
            thumb = thumb
        )
    }.urlImagenFull.orEmpty()
}
