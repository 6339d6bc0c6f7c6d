/*
 * Describes one sellable presentation of a product for the billing screen, pairing its unit data
 * and conversion factor with current, original and discount pricing rules.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

/**
 * Compose may treat instances as stable and skip recomposition when they are equal.
 */
@Immutable
data class PresentacionUiModel(
    val id: Long,
    val nombre: String,
    val unidadAbreviatura: String,
    val unidadNombre: String = "",
    val precio: Double,
    val precioOriginal: Double,
    val tieneOferta: Boolean,
    val esPrincipal: Boolean,
    val cantidadMinima: Double = 1.0,
    val factorConversion: Double = 1.0,
    val precioDescuento: Double? = null,
    val permitirDescuento: Boolean = false,
    val activarDescuentoAutomatico: Boolean = false,
    val cantidadMinDescuentoAut: Double? = null,
    val badgeCambio: String? = null,
    val subdivisionesInformativas: String? = null
)
