package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Reporte de Clientes. Por segmento+ubicacion. */
@Serializable
data class SegmentoUbicacionResponse(
    val id: Long? = null,
    val nombre: String? = null,
    val colorHex: String? = null,
    val clientes: Long? = null,
    val registrados: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventas: Decimal? = null,
)
