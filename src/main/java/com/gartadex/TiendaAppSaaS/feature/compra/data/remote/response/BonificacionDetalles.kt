package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

val jsonBonificacion = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Lee los JSON que vienen en texto plano;
 * devuelve null si está vacío o no se pudo leer.
 */
inline fun <reified T> leerBonificacion(json: String?): T? {
    if (json.isNullOrBlank()) return null
    // Malformed or mismatched JSON returns null instead of throwing, just like blank input.
    return runCatching { jsonBonificacion.decodeFromString<T>(json) }.getOrNull()
}
