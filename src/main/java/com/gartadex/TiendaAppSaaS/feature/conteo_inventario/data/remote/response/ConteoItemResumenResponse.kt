/*
 * Holds one product's line in an inventory count summary, decoded with kotlinx.serialization;
 * every field except id has a default, so missing keys still decode.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both quantities are read through DecimalSerializer into Decimal and stay null when the payload
 * leaves them out.
 */
@Serializable
data class ConteoItemResumenResponse(
    val id: Long,
    val productoId: Long = 0,
    val productoNombre: String? = null,
    val productoCodigo: String? = null,
    val unidadMedida: String? = null,
    val estado: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadContada: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadEfectiva: Decimal? = null,
    val totalCapturas: Int = 0
)
