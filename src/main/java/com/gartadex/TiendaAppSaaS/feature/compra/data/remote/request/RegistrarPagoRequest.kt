/*
 * Serializable request body with two Decimal amounts written through DecimalSerializer, two
 * optional text fields and a required list of FuentePagoRequest.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only montoBruto and fuentes have no defaults, so they must always be given; descuentoFinanciero
 * defaults to Decimal.ZERO and both text fields default to null.
 */
@Serializable
data class RegistrarPagoRequest(
    @Serializable(with = DecimalSerializer::class) val montoBruto: Decimal,
    @Serializable(with = DecimalSerializer::class) val descuentoFinanciero: Decimal = Decimal.ZERO,
    val referenciaExterna: String? = null,
    val observacion: String? = null,
    val fuentes: List<FuentePagoRequest>
)
