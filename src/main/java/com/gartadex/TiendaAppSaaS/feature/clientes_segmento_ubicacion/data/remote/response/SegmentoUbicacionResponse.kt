/*
 * Holds one location segment as decoded by kotlinx.serialization, with the coordinates read
 * through a custom decimal serializer.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; any other absent field takes its default, so a missing
 * estado reads as true and the rest read as null.
 */
@Serializable
data class SegmentoUbicacionResponse(
    val id: Long,
    val nombre: String? = null,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val longitud: Decimal? = null,
    val radioMetros: Int? = null,
    val colorHex: String? = null,
    val orden: Int? = null,
    val estado: Boolean = true,
    val nombreCreadoPor: String? = null,
    val fechaCreacion: String? = null,
    val nombreActualizadoPor: String? = null,
    val fechaActualizacion: String? = null,
    val nombreEliminadoPor: String? = null,
    val fechaEliminacion: String? = null
)
