/*
 * A serializable record carrying a fixed type tag, a version, a posUuid, a name, an IP address, a
 * port and a code.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization builds the serializer; the defaulted tipo and v fields are omitted from
 * output unless the format encodes defaults.
 */
@Serializable
data class QrEmisor(
    val tipo: String = "gartadex-pos",
    val v: Int = 1,
    val posUuid: String,
    val nombre: String,
    val ip: String,
    val puerto: Int,
    val codigo: String
)
