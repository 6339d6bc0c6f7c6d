/*
 * Defines a serializable request body in which cantidad and costoUnitario are encoded through
 * DecimalSerializer and the other optional values are plain strings.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only productoId, bodegaId and cantidad must be supplied; the five nullable fields default to
 * null, so callers can leave them out.
 */
@Serializable
data class AjusteInventarioRequest constructor(
    val productoId: Long,
    val bodegaId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal? = null,
    val observacion: String? = null,
    val motivoConsumo: String? = null,
    val fechaVencimiento: String? = null,
    val numeroLote: String? = null
)
