/*
 * Holds one line's discount while it is being edited, keeping the original percentage beside the
 * edited one along with the product's presentation and reference cost.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

@Immutable
data class DescuentoLineaEnEdicion(
    val lineaId: String,
    val nombreProducto: String,
    val presentacion: PresentacionUiModel,
    val precioCostoReferencia: Double,
    val activarAutomaticoCatalogo: Boolean,
    val descuentoPct: Double,
    val descuentoPctOriginal: Double,
)
