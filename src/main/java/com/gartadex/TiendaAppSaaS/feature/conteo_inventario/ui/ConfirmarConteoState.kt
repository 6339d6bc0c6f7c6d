/*
 * Immutable confirmation state; its defaults mean no error and not confirming.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class ConfirmarConteoState(
    val error: String? = null,
    val isConfirmando: Boolean = false
)
