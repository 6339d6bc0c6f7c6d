package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

/**
 * Información de un requisito faltante: lo que se necesita y lo que hay disponible.
 */
@Immutable
data class FaltanteDetalle(
    val nombre: String,
    val textoNecesita: String,
    val textoDisponible: String,
)
