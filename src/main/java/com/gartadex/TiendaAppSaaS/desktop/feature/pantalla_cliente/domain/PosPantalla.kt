/*
 * Serializable record of a point of sale's name, where operador becomes null when the input omits
 * it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

@Serializable
data class PosPantalla(
    val nombre:   String,
    val operador: String? = null,
)
