/*
 * Holds one CompraAjusteResponse decoded by kotlinx.serialization, with its nested lineas decoded
 * as CompraAjusteLineaResponse items, and the three Decimal amounts read through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id is required in the input, because every other property has a default. A missing monto,
 * montoSaldo or montoReintegro becomes Decimal.ZERO, a missing motivo becomes an empty string, and
 * the remaining fields become null.
 */
@Serializable
data class CompraAjusteResponse(
    val id: Long,
    val motivo: String = "",
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoSaldo: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoReintegro: Decimal = Decimal.ZERO,
    val fechaAjuste: String? = null,
    val estado: String? = null,
    val notaSerie: String? = null,
    val notaNumero: String? = null,
    val notaPendiente: Boolean? = null,
    val comentario: String? = null,
    val compraReferenciaId: Long? = null,
    val fechaCreacion: String? = null,
    val mueveInventario: Boolean? = null,
    val inventarioPendiente: Boolean? = null,
    val lineas: List<CompraAjusteLineaResponse>? = null
)
