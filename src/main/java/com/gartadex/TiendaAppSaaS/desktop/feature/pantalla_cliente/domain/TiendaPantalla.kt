package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Marca de la tienda que se muestra en la pantalla del cliente. */
@Serializable
data class TiendaPantalla(
    val nombre: String,
    val logo: String? = null,
    val mensajeReposo: String? = null,
)
