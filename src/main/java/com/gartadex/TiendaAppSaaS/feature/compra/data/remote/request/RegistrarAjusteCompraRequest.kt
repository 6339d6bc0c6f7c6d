/*
 * Defines a kotlinx serialization request body whose two Decimal fields are encoded through
 * DecimalSerializer; only motivo and monto lack defaults.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Under Json's default encodeDefaults=false, properties left at null or emptyList are omitted, so
 * setting only motivo and monto sends just those keys.
 */
@Serializable
data class RegistrarAjusteCompraRequest(
    val motivo: String,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val comentario: String? = null,
    val notaSerie: String? = null,
    val notaNumero: String? = null,
    val notaFecha: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val notaMonto: Decimal? = null,
    val compraReferenciaId: Long? = null,
    val salidaPrevia: Boolean? = null,
    val lineas: List<AjusteLineaRequest> = emptyList(),
    val fuenteReintegroId: Long? = null,
)
