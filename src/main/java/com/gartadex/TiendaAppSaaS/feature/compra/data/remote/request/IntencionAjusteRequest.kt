/*
 * Request body with a required reason and amount, optional note and reference fields, and a list
 * of line items; both Decimal amounts are encoded and decoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from incoming JSON and still decode, leaving null or an empty
 * line list.
 */
@Serializable
data class IntencionAjusteRequest(
    val motivo: String,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal,
    val comentario: String? = null,
    val notaSerie: String? = null,
    val notaNumero: String? = null,
    val notaFecha: String? = null,
    @Serializable(with = DecimalSerializer::class) val notaMonto: Decimal? = null,
    val compraReferenciaId: Long? = null,
    val salidaPrevia: Boolean? = null,
    val lineas: List<IntencionAjusteLineaRequest> = emptyList()
)
