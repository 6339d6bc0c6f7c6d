/*
 * Serializable record of an order's id, type, name and customer name, with every field required.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

@Serializable
data class PedidoPantalla(
    val id:            String,
    val tipo:          String,
    val nombre:        String,
    val clienteNombre: String,
)
