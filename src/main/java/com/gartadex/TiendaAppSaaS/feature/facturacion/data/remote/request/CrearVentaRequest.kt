/*
 * Models the body for creating a sale, serialized with kotlinx.serialization; callers must give
 * the sale type, payment mode and sale lines, while every other field may be left out and defaults
 * to null.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import kotlinx.serialization.Serializable

/**
 * Whether the null defaults are written into the JSON depends on the serializer's configuration.
 */
@Serializable
data class CrearVentaRequest(
    val uuidSync: String? = null,
    val tipoVenta: TipoVenta,
    val modalidadPago: String,
    val bodegaId: Long? = null,
    val clienteId: Long? = null,
    val cajaId: Long? = null,
    val nombreReferencia: String? = null,
    val direccionEntrega: String? = null,
    val formaPagoSugerida: String? = null,
    val pagosSugeridos: List<PagoVentaItemRequest>? = null,
    val observacion: String? = null,
    val comentario: String? = null,
    val cotizacionId: Long? = null,
    val fechaVencimiento: String? = null,
    val lineas: List<LineaVentaRequest>,
    val surtidos: List<RepartoSurtidoRequest>? = null
)
