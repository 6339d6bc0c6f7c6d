package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

/**
 * Define las diferentes formas que puede tener el contenedor del mensaje.
 */
enum class OverlayShape {
    /** Forma redondeada. */
    ROUNDED,

    /** Forma circular. */
    CIRCULAR
}
