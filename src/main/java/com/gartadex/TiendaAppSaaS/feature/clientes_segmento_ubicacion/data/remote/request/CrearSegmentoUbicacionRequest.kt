package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Todo opcional salvo `nombre`. */
@Serializable
data class CrearSegmentoUbicacionRequest(
    val nombre: String,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class) val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val longitud: Decimal? = null,
    val radioMetros: Int? = null,
    val colorHex: String? = null,
    val orden: Int? = null,
)
