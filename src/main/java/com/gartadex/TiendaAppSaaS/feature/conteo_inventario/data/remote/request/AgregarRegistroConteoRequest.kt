/*
 * Serializable request body that sends a counted cantidad, encoded through DecimalSerializer,
 * along with optional presentacionId and bodegaId.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only cantidad is required, and both ids default to null.
 */
@Serializable
data class AgregarRegistroConteoRequest(
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    val presentacionId: Long? = null,
    val bodegaId: Long? = null
)
