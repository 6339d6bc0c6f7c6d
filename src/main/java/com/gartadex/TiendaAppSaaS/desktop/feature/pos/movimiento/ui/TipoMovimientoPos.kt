/*
 * Two movement kinds, each mapped by etiqueta to a capitalized display label.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

enum class TipoMovimientoPos {
    INGRESO, EGRESO;
    fun etiqueta(): String =
        when (this) {
            INGRESO -> "Ingreso"
            EGRESO -> "Egreso"
        }
}
