/*
 * One ranked entry whose value and sub are already strings; thumb defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

internal data class RankItem(
    val posicion: Int,
    val productoId: Long,
    val nombre: String,
    val valor: String,
    val sub: String,
    val thumb: String? = null,
)
