package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import kotlinx.serialization.Serializable

/** Una entrada del historial de costos de un producto. */
@Serializable
data class HistorialCostoProductoResponse(
    val fechaDocumento: String? = null,
    val numeroCompra:   String? = null,
    val nombreProveedor: String? = null,
    /** Reutilizamos CompraDetalleLineaResponse */
    val linea: CompraDetalleLineaResponse,
)
