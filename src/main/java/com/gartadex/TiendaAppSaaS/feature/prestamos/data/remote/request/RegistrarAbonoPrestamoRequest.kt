package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Request para registrar abono.
 */
@Serializable
data class RegistrarAbonoPrestamoRequest(
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val fechaAbono: String? = null,
    val afectaCaja: Boolean,
    val fuenteDineroId: Long? = null,
    val aperturaCajaId: Long? = null,
    val nota: String? = null,
    val uuidSync: String? = null
)
