package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Detalle completo de un producto (`GET productos/{id}` y el stream en vivo): los datos básicos,
 * sus presentaciones y las URL de su imagen principal.
 */
@Serializable
data class ProductoDetailCompleteFull(
    val producto: ProductoDetalleBasicoResponse,
    val presentaciones: List<PresentacionProductoResponse> = emptyList(),
    val urlImagenFull: String? = null,
    val urlImagenThumb: String? = null
)
