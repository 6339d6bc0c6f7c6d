package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

/**
 * Define el tipo de mensaje.
 */
enum class OverlayType {
    /** Mensaje informativo general. */
    INFO,

    /** Mensaje de éxito o confirmación. */
    SUCCESS,

    /** Mensaje de advertencia o precaución. */
    WARNING,

    /** Mensaje de error o fallo. */
    ERROR,

    /** Mensaje de notificación. */
    NOTIFICATION,
}
