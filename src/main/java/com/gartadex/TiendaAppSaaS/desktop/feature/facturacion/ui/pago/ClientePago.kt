/*
 * Holds the payment's customer; created with no arguments, it defaults to "Consumidor Final" with
 * NIT "CF".
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

@Immutable
data class ClientePago(
    val nombre: String = "Consumidor Final",
    val nit: String = "CF",
    val segmento: String? = null,
    val correo: String = "",
    val telefono: String = ""
)
