/*
 * Decodes the original bytes, passes the decoded image with optional background, rotation and
 * framing to ProcesadorImagen.fotoPerfil and returns its bytes; read and processing failures both
 * surface as BackendException with code -1.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.network.BackendException

fun prepararFotoPerfilWebp(
    bytesOriginales: ByteArray,
    fondoArgb: Int?,
    grados: Int,
    encuadre: Encuadre
): ByteArray {
    val imagenDecodificada = ProcesadorImagen.leer(bytesOriginales)
        ?: throw BackendException("No se pudo leer la imagen.", -1)
    try {
        return ProcesadorImagen.fotoPerfil(
            imagenDecodificada,
            fondoArgb,
            grados,
            encuadre
        )
    } catch (e: IllegalStateException) {
        // Only IllegalStateException is translated here; a null message falls back to generic
        // text.
        throw BackendException(e.message ?: "No se pudo preparar la imagen.", -1)
    }
}
