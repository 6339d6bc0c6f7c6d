package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

/**
 * Cada item que se pasa a reparto.
 * Metadatos opcionales: nombreProducto y unidadAbreviatura pueden faltar.
 */
@Serializable
@Immutable
data class ItemRepartoIntent(
    val productoId: Long,
    val cantidad: Double,
    val nombreProducto: String? = null,
    val unidadAbreviatura: String? = null
)
