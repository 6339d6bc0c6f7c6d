/*
 * Request body for updating a loan; each field is nullable and defaults to null, so a caller can
 * set only the fields it changes.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer

import kotlinx.serialization.Serializable

/**
 * The monto field is encoded with DecimalSerializer rather than a generated serializer.
 */
@Serializable
data class ActualizarPrestamoRequest(
    val fechaPrestamo: String? = null,
    val fechaLimite: String? = null,
    val nota: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null
)
