/*
 * Holds one lot-expiry record decoded with kotlinx.serialization, keeping dates and status as raw
 * strings.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless loteId, productoId and bodegaId are present; any other missing field takes
 * its default, so an absent cantidadDisponible becomes Decimal.ZERO via DecimalSerializer.
 */
@Serializable
data class VencimientoLoteResponse(
    val loteId: Long,
    val productoId: Long,
    val productoNombre: String? = null,
    val productoCodigo: String? = null,
    val bodegaId: Long,
    val bodegaNombre: String? = null,
    val loteInterno: String? = null,
    val numeroLote: String? = null,
    val fechaVencimiento: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadDisponible: Decimal = Decimal.ZERO,
    val fechaIngreso: String? = null,
    val estadoVencimiento: String? = null,
    val diasParaVencer: Long? = null
)
