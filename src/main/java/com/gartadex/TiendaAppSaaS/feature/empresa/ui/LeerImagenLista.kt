package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen

/**
 * Convierte los bytes en la imagen que muestra la vista previa; null si no se pueden leer.
 */
internal class LeerImagenLista(private val bytes: ByteArray) {
    /**
     * When ProcesadorImagen.leer returns null, the Compose conversion is skipped and null is
     * returned.
     */
    suspend operator fun invoke(): ImageBitmap? =
        ProcesadorImagen.leer(bytes)?.toComposeImageBitmap()
}
