/*
 * Holds the body of an update request for a location segment; every field is nullable and defaults
 * to null, so a caller may fill only the fields it sets.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Latitude and longitude are encoded through DecimalSerializer, while the other fields use the
 * built-in String and Int serializers.
 */
@Serializable
data class ActualizarSegmentoUbicacionRequest(
    val nombre: String? = null,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class) val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val longitud: Decimal? = null,
    val radioMetros: Int? = null,
    val colorHex: String? = null,
    val orden: Int? = null
)
