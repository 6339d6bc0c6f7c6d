/*
 * Immutable value holding a product's id, name and optional code.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Equality and hashing compare all three fields; codigo may be null.
 */
data class ConteoProductoUi(
    val productoId: Long,
    val nombre: String,
    val codigo: String?
)
