package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Estado que las acciones por fila necesitan conocer: borrador/propio/permiso.
 */
data class ConteoItemContexto(
    val esBorrador: Boolean = true,
    val puedeCapturar: Boolean = true,
    val puedeQuitar: Boolean = true,
    val enAccion: Boolean = false,
    val bloqueado: Boolean = false,
) {
    /** Derivado: solo se puede operar si es borrador y se puede capturar. */
    val operable: Boolean get() = esBorrador && puedeCapturar
}
