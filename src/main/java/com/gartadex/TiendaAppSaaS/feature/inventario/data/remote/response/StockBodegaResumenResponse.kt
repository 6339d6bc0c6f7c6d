/*
 * Holds one stock summary record decoded from a remote JSON payload with kotlinx.serialization.
 * Both quantities are read through DecimalSerializer and fall back to Decimal.ZERO, and the
 * optional text and expiry fields default to null.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id, productoId and bodegaId have no defaults, so a payload missing any of them fails to
 * decode. Date fields stay as unparsed strings.
 */
@Serializable
data class StockBodegaResumenResponse(
    val id: Long,
    val productoId: Long,
    val nombreProducto: String? = null,
    val codigoProducto: String? = null,
    val bodegaId: Long,
    val nombreBodega: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadDisponible: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBloqueada: Decimal = Decimal.ZERO,
    val fechaActualizacion: String? = null,
    val requiereVencimiento: Boolean? = null,
    val proximoVencimiento: String? = null,
    val lotesSinFecha: Long? = null,
    val alertaVencimiento: String? = null
)
