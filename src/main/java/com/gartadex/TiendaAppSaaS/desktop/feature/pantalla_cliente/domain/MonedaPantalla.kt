/*
 * Serializable currency settings; any field left out when constructing it falls back to its
 * default code, symbol and two decimal places.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

@Serializable
data class MonedaPantalla(
    val codigo: String = "GTQ",
    val simbolo: String = "Q",
    val decimales: Int = 2
)
