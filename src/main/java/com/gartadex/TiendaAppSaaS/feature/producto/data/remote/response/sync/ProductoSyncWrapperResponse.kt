package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Wrapper que recibe el backend en la sincronización de productos.
 *
 * - serverTime                  : hora del servidor como String
 * - presentacionesEliminadasIds : ids de presentaciones eliminadas
 * - imagenesEliminadasIds       : ids de imágenes eliminadas
 * - productosEliminadosIds      : ids de productos eliminados
 */
@Serializable
data class ProductoSyncWrapperResponse(
    val productos: List<ProductoSyncResponse> = emptyList(),
    val cantidadEnPagina: Int = 0,
    val paginaActual: Int = 0,
    val tamano: Int = 0,
    val hayMasPaginas: Boolean = false,
    val totalProductos: Long? = null,
    val totalPaginas: Int? = null,

    val serverTime: String? = null,

    val presentacionesEliminadasIds: List<Long>? = null,

    val imagenesEliminadasIds: List<Long>? = null,

    val productosEliminadosIds: List<Long>? = null,
)
