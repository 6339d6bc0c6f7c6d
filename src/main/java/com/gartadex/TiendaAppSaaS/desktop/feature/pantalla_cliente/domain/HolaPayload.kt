package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Datos de saludo de una pantalla. Todos los campos son opcionales.
 *
 * @property pantallaUuid UUID de la pantalla.
 * @property nombre Nombre humano opcional (p.ej. "Pantalla mostrador principal").
 */
@Serializable
data class HolaPayload(
    val pantallaUuid: String? = null,
    val nombre: String? = null,
    val tipo: String? = null,
    val versionApp: String? = null,
    val codigo: String? = null,
    val token: String? = null,
    val capacidades: CapacidadesPantalla? = null,
)
