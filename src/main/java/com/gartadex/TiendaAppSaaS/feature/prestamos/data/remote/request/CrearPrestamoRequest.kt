/*
 * Serializable request payload holding a type, a counterparty given either by contraparteId or as
 * personaNueva, a monto amount, date strings and the afectaCaja flag with its related optional
 * ids.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * monto is encoded through DecimalSerializer, and each nullable field defaults to null, so callers
 * may omit it when constructing the request.
 */
@Serializable
data class CrearPrestamoRequest(
    val tipo: String,
    val contraparteTipo: String,
    val contraparteId: Long? = null,
    val personaNueva: CrearPrestamoPersonaRequest? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal,
    val fechaPrestamo: String,
    val fechaLimite: String? = null,
    val afectaCaja: Boolean,
    val fuenteDineroId: Long? = null,
    val aperturaCajaId: Long? = null,
    val nota: String? = null,
    val uuidSync: String? = null,
)
