/*
 * Holds the data of a client-creation request as a kotlinx.serialization payload in which only
 * nombres must be given.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field except nombres defaults to null, so a caller sets only what it has. The two
 * coordinate fields are encoded through DecimalSerializer rather than a default serializer.
 */
@Serializable
data class CrearClienteRequest(
    val nombres: String,
    val apellidos: String?             = null,
    val nombreNegocio: String?         = null,
    val nit: String?                   = null,
    val cui: String?                   = null,
    val telefono: String?              = null,
    val correo: String?                = null,
    val direccion: String?             = null,
    @Serializable(with = DecimalSerializer::class)
    val latitud: Decimal?              = null,
    @Serializable(with = DecimalSerializer::class)
    val longitud: Decimal?             = null,
    val observacion: String?           = null,
    val segmentoUbicacionId: Long?     = null
)
