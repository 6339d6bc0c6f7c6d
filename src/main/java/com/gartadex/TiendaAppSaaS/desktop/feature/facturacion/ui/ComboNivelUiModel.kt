package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

/**
 * Tier de un combo surtido: figuras + precio + tope ([topeCantidad]).
 */
@Immutable
data class ComboNivelUiModel(
    val id: Long,
    val nombre: String,
    val precioVenta: Double,
    val topeCantidad: Double,
    val cantidadMinima: Double,
    val pesoPlano: Boolean,
    val figuras: List<ComboFiguraUiModel> = emptyList()
)
