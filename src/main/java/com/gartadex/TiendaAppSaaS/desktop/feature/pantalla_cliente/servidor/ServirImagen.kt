package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.RoutingContext

/**
 * Sirve la imagen de la clave pedida, obtenida de [imagenes] a partir de la URL que da el emisor.
 *
 * Exige como bearer el token de vinculación: su SHA-256 debe coincidir con el hash del vínculo
 * vigente. Si no hay token o no coincide, 401; si no hay imagen, 404.
 * La `clave` une con `/` todos los segmentos del parámetro.
 */
internal suspend fun PantallaClienteServidor.servirImagen(contexto: RoutingContext) {
    // Autenticación por token de vinculación.
    val token = contexto.call.request.headers["Authorization"]?.removePrefix("Bearer")?.trim()
    // Read once so the whole check uses one snapshot of the link.
    val vigente = vinculo.value
    // Only the hash is compared. A header without the "Bearer" prefix is taken whole as the token.
    if (token.isNullOrBlank() || vigente == null || sha256(token) != vigente.tokenHash) {
        contexto.call.respond(HttpStatusCode.Unauthorized)
        return
    }
    // Segments a, b, c become the key "a/b/c".
    val clave = contexto.call.parameters.getAll("clave").orEmpty().joinToString("/")
    val urlPublica = emisor.urlDeImagen(clave)
    // Keys the emitter gives no URL for are never fetched and get 404.
    val imagen = if (urlPublica != null) imagenes.obtener(clave, urlPublica) else null
    if (imagen == null) {
        contexto.call.respond(HttpStatusCode.NotFound)
    } else {
        // El cliente puede cachear la imagen como inmutable y por mucho tiempo.
        contexto.call.response.header("Cache-Control", "public, max-age=31536000, immutable")
        contexto.call.respondBytes(imagen.bytes, imagen.tipo)
    }
}
