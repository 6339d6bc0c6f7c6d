package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

/**
 * Figura/chocolate elegible dentro de una selección dirigida de un combo
 * surtido por tiers.
 */
@Immutable
data class ComboFiguraUiModel(
    val productoId: Long,
    val presentacionId: Long,
    val nombreProducto: String,
    val presentacionNombre: String? = null,
    val urlImagenThumb: String? = null,
    val nombreCorto: String? = null,
    /** Cantidad que cubre una unidad si el tier elegido es plano (peso_plano). */
    val cantidadDefault: Double = 0.0,
    val unidadAbreviatura: String? = null
)
