package com.gartadex.TiendaAppSaaS.feature.combo.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento

/**
 * Repositorio de Cajas (Combos).
 */
interface ComboRepository {

    /** Listado paginado, opcionalmente filtrado por [estado]. */
    suspend fun listarPaginado(
        page: Int,
        size: Int,
        estado: Boolean?
    ): PageResponse<ComboListadoResponse>

    /** Detalle completo de un combo con su lista de componentes. */
    suspend fun obtenerDetalle(id: Long): ComboDetalleResponse

    /** Crea un combo. Devuelve su id. */
    suspend fun crear(
        idempotencyKey: String,
        request: CrearComboRequest
    ): Long

    /** Actualiza un combo existente. */
    suspend fun actualizar(
        id: Long,
        request: ActualizarComboRequest
    )

    /** Da de baja un combo. */
    suspend fun eliminar(id: Long)

    /** Reactiva un combo dado de baja. */
    suspend fun reactivar(id: Long)

    /** Sube imagen (full + thumbnail) para un combo existente. */
    suspend fun subirImagen(
        id: Long,
        reemplazar: Boolean,
        full: ByteArray,
        thumb: ByteArray
    ): String

    /** Historial de cambios de precio del combo. */
    suspend fun listarHistorial(comboId: Long): List<HistorialPrecioEvento>
}
