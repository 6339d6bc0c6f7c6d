package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

/**
 * Representa la duración de la visualización del mensaje.
 *
 * @property millis Tiempo en milisegundos que el mensaje permanecerá visible.
 */
enum class OverlayDuration(val millis: Long) {
    /** Mensaje de corta duración (2000ms). */
    SHORT(2000L),

    /** Mensaje de duración normal (4000ms). */
    LONG(4000L),

    /** Mensaje de duración extendida (6000ms). */
    XLONG(6000L),
}
