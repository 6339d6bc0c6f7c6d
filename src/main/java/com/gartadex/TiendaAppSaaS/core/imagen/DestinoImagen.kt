package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Dónde va a parar la imagen. Cada uno tiene su lado máximo, su calidad y su peso objetivo
 * ([maxBytes]).
 */
enum class DestinoImagen(val lado: Int, val calidad: Int, val maxBytes: Long) {
    /**
     * maxBytes uses 1024-byte units: PRINCIPAL is 614,400 bytes and PORTADA_EMPRESA is 3,145,728.
     */
    PRINCIPAL(1440, 88, 600 * 1024L),
    MINIATURA(500, 70, 120 * 1024L),
    GALERIA(1440, 88, 1024 * 1024L),
    AVATAR(300, 75, 200 * 1024L),
    PERFIL(512, 85, 300 * 1024L),
    /** Logo de la empresa. */
    LOGO_EMPRESA(1024, 90, 1536 * 1024L),
    /** Portada de la empresa. */
    PORTADA_EMPRESA(1280, 88, 3 * 1024 * 1024L),
}
