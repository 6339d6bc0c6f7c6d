/*
 * Immutable value type that pairs a Long id with a name string.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

data class CajaFiltro(
    val id: Long,
    val nombre: String
)
