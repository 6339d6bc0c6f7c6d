/*
 * Serializable value type holding nombre and cantidad, plus an optional unidad that defaults to
 * null when omitted.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

@Serializable
data class ComponentePantalla(
    val nombre: String,
    val cantidad: String,
    val unidad: String? = null
)
