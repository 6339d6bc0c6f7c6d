package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

/**
 * Define la posición en la pantalla donde se mostrará el mensaje.
 */
enum class OverlayPosition {
    /**
     * TOP through BOTTOM_END anchor to screen edges, corners or center, unlike COORDINATE.
     */
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    CENTER,
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END,

    /** Posicionado libremente usando coordenadas X e Y. */
    COORDINATE
}
