package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Representa una fila de movimiento del consolidado del día.
 */
@Serializable
data class ConsolidadoMovimientoRowResponse(
    val numeroMovimiento: String? = null,
    val fechaMovimiento:  String? = null,
    val tipoMovimiento:   String? = null,
    val descripcion:      String? = null,
    val nombreUsuario:    String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto:            Decimal? = null,
)
