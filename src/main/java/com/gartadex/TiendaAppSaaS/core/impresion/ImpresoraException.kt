package com.gartadex.TiendaAppSaaS.core.impresion

/**
 * Error al imprimir. [mensaje] es el texto que describe la falla.
 */
class ImpresoraException(
    mensaje: String,
    /** Tipo de conexión asociado al error, si se conoce. */
    val tipoConexion: String? = null,
    cause: Throwable? = null
) : Exception(mensaje, cause)
