/*
 * Holds one decoded loan payment record, with the amount read into Decimal through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so kotlinx.serialization still decodes the record when any other key is
 * absent; monto then falls back to Decimal.ZERO and the flags to false.
 */
@Serializable
data class PrestamoAbonoResponse(
    val id: Long,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal = Decimal.ZERO,
    val fechaAbono: String = "",
    val afectaCaja: Boolean = false,
    val fuenteDineroId: Long? = null,
    val fuenteNombre: String? = null,
    val aperturaCajaId: Long? = null,
    val nota: String? = null,
    val anulado: Boolean = false,
    val fechaCreacion: String? = null
)
