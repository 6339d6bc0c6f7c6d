/*
 * Stores one monitor's position, size and pixel resolution, and derives readable labels from them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

/**
 * Información de un monitor (pantalla) conectado al equipo.
 */
data class MonitorInfo(
    val id: String,
    val indice: Int,
    val x: Int,
    val y: Int,
    val ancho: Int,
    val alto: Int,
    val anchoPx: Int,
    val altoPx: Int,
    val principal: Boolean,
) {
    /**
     * indice is zero-based, so index 0 gives "Pantalla 1".
     */
    val nombre: String get() = "Pantalla ${indice + 1}"
    /**
     * Built from the pixel fields, e.g. "1920 × 1080".
     */
    val resolucion: String get() = "$anchoPx × $altoPx"
}
