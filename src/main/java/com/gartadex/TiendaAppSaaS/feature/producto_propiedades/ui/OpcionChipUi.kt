/*
 * Describes one option chip: its nullable id, shown value and optional colour string.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

data class OpcionChipUi(
    val id: Long?,
    val valor: String,
    val colorRgba: String? = null,
)
