package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.image.BufferedImage
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image

/**
 * Descarga de imágenes remotas a partir de su URL; las decodifica con Skia.
 */
object ImagenesCredencial {
    /** Descarga y decodifica una imagen; null si no hay URL o falla la descarga o la decodificación. */
    suspend fun cargar(url: String?): BufferedImage? {
        if (url.isNullOrBlank()) return null
        return withContext(Dispatchers.IO) {
            runCatching {
                val conn = URI(url).toURL().openConnection().apply {
                    // Timeouts are in milliseconds. Without them, a stalled server could hold the
                    // IO thread indefinitely.
                    connectTimeout = 5_000
                    readTimeout = 8_000
                }
                val bytes = conn.getInputStream().use { it.readBytes() }
                // Decoding failures throw inside runCatching, so the caller gets null instead of
                // an exception.
                Image.makeFromEncoded(bytes).toComposeImageBitmap().toAwtImage()
            }.getOrNull()
        }
    }
}
