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
) {
    /** Forma con la que la arman los requisitos de [PagoUiState]. */
    constructor(estado: EstadoRequisito, label: String, categoria: String, detalle: String? = null) :
        this(label, estado, categoria, detalle)
}
