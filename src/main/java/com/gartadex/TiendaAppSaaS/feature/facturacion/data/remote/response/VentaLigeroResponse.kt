/*
 * Carries a compact sale record decoded from a remote response with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload without it fails to decode; other missing keys become zero,
 * null or Decimal.ZERO.
 */
@Serializable
data class VentaLigeroResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val numeroDia: Int = 0,
    val tipoVenta: String? = null,
    val estadoVenta: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val fechaCreacion: String? = null,
    val numeroDocumento: String? = null
)
