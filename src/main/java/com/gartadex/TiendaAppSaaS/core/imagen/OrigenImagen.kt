package com.gartadex.TiendaAppSaaS.core.imagen

/** Tope de bytes de una imagen de origen. */
const val MAX_BYTES_IMAGEN_ORIGEN = 30L * 1024 * 1024
