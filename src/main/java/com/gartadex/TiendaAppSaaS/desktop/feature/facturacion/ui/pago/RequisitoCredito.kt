package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

/**
 * Tells Compose that instances never change, so equal values can skip recomposition.
 */
@Immutable
data class RequisitoCredito(
    val etiqueta: String,
    val estado: EstadoRequisito,
    val origen: String,
    val detalle: String? = null,
)
