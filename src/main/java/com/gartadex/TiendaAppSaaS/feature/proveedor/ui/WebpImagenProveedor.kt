package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente

/** Procesa la imagen del proveedor a WebP con [ProcesadorImagen.avatar] (fondo, giro y
 * encuadre). */
internal fun webpImagenProveedor(imagen: ImagenMarcaPendiente): ByteArray {
    val original = ProcesadorImagen.leer(imagen.bytes)
    // A null from leer throws IllegalStateException here, so callers get an exception instead of
    // an empty result.
    checkNotNull(original) { "No se pudo leer la imagen" }
    return ProcesadorImagen.avatar(
        original,
        imagen.fondoArgb,
        imagen.giro,
        imagen.encuadre,
        imagen.bytes,
    )
}
