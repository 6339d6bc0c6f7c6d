/*
 * Describes one customer suggestion for the payment screen; only id, names and nit are required,
 * the rest default to empty, null or false.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

@Immutable
data class ClienteSugerenciaUiModel(
    val id: Long,
    val nombreCompleto: String,
    val nombreNegocio: String?,
    val nit: String?,
    val tipoCliente: String = "",
    val telefono: String? = null,
    val correo: String? = null,
    val segmento: String? = null,
    val esConsumidorFinal: Boolean = false
)
