/*
 * Pairs a Long total with a list of BajoMinimoItem rows, and nothing here ties the total to the
 * list's size.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.domain

data class BajoMinimo(
    val total: Long,
    val items: List<BajoMinimoItem>,
)
