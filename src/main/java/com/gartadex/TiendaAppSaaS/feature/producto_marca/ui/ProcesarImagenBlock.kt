package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import org.jetbrains.skia.Image

/**
 * Decodifica la imagen pendiente y la convierte en avatar aplicando su fondo,
 * giro y encuadre. Lanza [IllegalStateException] si la imagen no se puede leer.
 */
@Suppress("FunctionMaxLength")
private class ProcesarImagenBlock(
    private val imagen: ImagenMarcaPendiente
) {
    operator fun invoke(): ByteArray {
        // A null decode throws here, so avatar is never called without an image.
        val imagenDecodificada: Image = ProcesadorImagen.leer(imagen.bytes)
            ?: throw IllegalStateException("No se pudo leer la imagen")
        // The raw bytes go to avatar too, alongside the decoded image.
        return ProcesadorImagen.avatar(
            imagenDecodificada,
            imagen.fondoArgb,
            imagen.giro,
            imagen.encuadre,
            imagen.bytes
        )
    }
}

internal fun procesarImagen(imagen: ImagenMarcaPendiente): ByteArray = ProcesarImagenBlock(imagen)()
