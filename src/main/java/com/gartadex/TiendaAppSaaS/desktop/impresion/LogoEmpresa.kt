package com.gartadex.TiendaAppSaaS.desktop.impresion

import java.awt.image.BufferedImage
import java.net.URI
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Descarga el logotipo de la empresa.
 *
 * Guarda en memoria la última imagen leída para no volver a bajarla mientras la URL no cambie.
 */
object LogoEmpresa {

    private val mutex = Mutex()
    private var cache: Pair<String, BufferedImage?>? = null

    /**
     * Devuelve la imagen del logo a partir de su URL, o `null` si no hay logo, no se puede
     * bajar o el formato no se reconoce.
     *
     * @param url dirección del logo.
     */
    suspend fun cargar(url: String?): BufferedImage? {
        if (url.isNullOrBlank()) return null
        // The lock is held during the download, so concurrent calls for one URL fetch it once;
        // calls for other URLs wait.
        return mutex.withLock {
            val guardado = cache
            if (guardado != null && guardado.first == url) {
                guardado.second
            } else {
                val imagen = withContext(Dispatchers.IO) {
                    runCatching {
                        val conexion = URI(url).toURL().openConnection().apply {
                            // Timeouts are in milliseconds: 5 seconds to connect and 5 to read.
                            connectTimeout = 5_000
                            readTimeout = 5_000
                        }
                        conexion.getInputStream().use { ImageIO.read(it) }
                    }.getOrNull()
                }
                // A failed download is cached as null too, so the same URL is not retried until a
                // different URL is requested.
                cache = url to imagen
                imagen
            }
        }
    }
}
