package com.gartadex.TiendaAppSaaS.desktop.window

/** Rectangle of a window or a screen work area, in logical desktop units. */
data class WindowBounds(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
    /** Area shared with [other]; 0 when they do not overlap. */
    fun intersectionArea(other: WindowBounds): Long {
        val ancho = minOf(x + width, other.x + other.width) - maxOf(x, other.x)
        val alto = minOf(y + height, other.y + other.height) - maxOf(y, other.y)
        return if (ancho <= 0 || alto <= 0) 0L else ancho.toLong() * alto.toLong()
    }
}
