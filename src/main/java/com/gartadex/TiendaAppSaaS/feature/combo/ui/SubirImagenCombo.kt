/*
 * Decodes a pending combo image and passes it, with its background, rotation and crop settings, to
 * the image processor.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen

internal class SubirImagenCombo {
    operator fun invoke(imagen: ImagenComboPendiente): Pair<ByteArray, ByteArray>? {
        // Bytes that cannot be read yield null, so the processor is not called.
        val original = ProcesadorImagen.leer(imagen.bytes) ?: return null
        return ProcesadorImagen.principal(
            original,
            imagen.fondoArgb,
            imagen.giro,
            imagen.encuadre,
            imagen.bytes,
        )
    }
}
