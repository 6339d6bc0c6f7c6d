package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// topeCantidad/cantidadMinima son Double (NO enteros).
@Serializable
data class NivelComboResponse(
    val id: Long,
    val nombre: String = "",
    val nombreUnidadMedidaId: Long? = null,
    val unidadMedidaRepartoId: Long = 0,
    val topeCantidad: Double = 0.0,
    val cantidadMinima: Double = 1.0,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal = Decimal.ZERO,
    val pesoPlano: Boolean = false,
    val orden: Int = 0,
    val estado: Boolean = true,
    val figuras: List<FiguraNivelResponse> = emptyList()
)
