package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

/**
 * Intent de repartir una unidad del combo entre los items del combo Surtido, con el
 * nivel elegido y su precio.
 */
@Immutable
data class RepartoSurtidoIntent(
    val comboId: Long,
    val comboNivelId: Long,
    val comboCantidad: Double,
    val items: List<ItemRepartoIntent>,
    val nombreCombo: String,
    val nombreNivel: String,
    val precioNivel: Double,
    val urlImagenThumb: String? = null,
)
