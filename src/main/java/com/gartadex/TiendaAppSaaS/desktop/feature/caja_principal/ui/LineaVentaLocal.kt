package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable

/** Renglón de venta con el nombre del producto (para mostrar). */
@Immutable
data class LineaVentaLocal(
    val nombre: String,
    val presentacionNombre: String?,
    val unidadAbreviatura: String?,
    val cantidad: Double,
    val precioUnitarioCentavos: Long,
    val subtotalCentavos: Long,
    val comentario: String?,
    val esCombo: Boolean = false,
    val esSurtido: Boolean = false,
    val desglose: List<String> = emptyList(),
)
