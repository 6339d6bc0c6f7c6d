/*
 * Holds a physical credential's data; only identificador, nombre and qrContent are required, the
 * rest default to empty, null or an empty list.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain

data class CredencialDatosBase(
    val identificador: String,
    val nombre: String,
    val cargo: String = "",
    val departamento: String = "",
    val codigo: String = "",
    val empresaNombre: String = "",
    val qrContent: String,
    val fotoUrl: String? = null,
    val roles: List<String> = emptyList()
)
