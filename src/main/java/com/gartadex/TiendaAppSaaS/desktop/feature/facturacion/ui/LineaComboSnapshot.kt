/*
 * Records one product line of a combo: the product, its optional presentation and unit, the
 * quantity and the unit price.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

/**
 * All fields are vals holding numbers or strings, so Compose can treat the snapshot as Immutable.
 */
@Serializable
@Immutable
data class LineaComboSnapshot(
    val productoId: Long,
    val presentacionId: Long? = null,
    val nombreProducto: String,
    val nombreTicket: String? = null,
    val presentacionNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,
    val factorConversion: Double? = null,
    val cantidad: Double,
    val precioUnitario: Double
)
