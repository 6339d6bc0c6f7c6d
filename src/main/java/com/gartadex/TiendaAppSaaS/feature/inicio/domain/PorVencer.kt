/*
 * Bundles a total count, a day count and a list of LotePorVencer entries.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.domain

data class PorVencer(
    val total: Long,
    val diasAlerta: Int,
    val items: List<LotePorVencer>,
)
