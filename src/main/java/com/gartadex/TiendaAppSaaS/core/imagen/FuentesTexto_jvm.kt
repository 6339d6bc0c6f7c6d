package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Lee `resources/fuentes-texto/<archivo>` del classpath del desktop.
 *
 * Devuelve null si el recurso no existe o si falla la lectura.
 */
fun leerFuenteTexto(archivo: String): ByteArray? {
    return runCatching {
        // Leading slash resolves from the classpath root, not TextoLienzo's package.
        TextoLienzo::class.java.getResourceAsStream("/fuentes-texto/$archivo")
            ?.use { it.readBytes() }
    }.getOrNull()
}
