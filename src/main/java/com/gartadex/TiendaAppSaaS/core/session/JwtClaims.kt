/*
 * Decodes a JWT's middle segment from URL-safe Base64 into strict UTF-8 JSON and parses it with
 * the shared HttpClientFactory Json instance. Any failure yields null rather than an exception.
 */
package com.gartadex.TiendaAppSaaS.core.session

import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * Properties with a default value may be absent from the payload JSON.
 */
@Serializable
data class JwtClaims(
    val sub: String,
    val empresaId: Long,
    @SerialName("UserName") val userName: String? = null,
    @SerialName("UserLastName") val userLastName: String? = null,
    @SerialName("UserMail") val userMail: String? = null,
    val empresa_nombre_comercial: String?,
    val empresa_usa_fel: Boolean?,
    val empresaCodigo: String,
    val empresa_plan_actual: Int?,
    val empresa_zona_horaria: String,
    val userId: Long,
    val usuarioEmpresaId: Long,
    val sessionId: String,
    val roles: List<String>,
    val permisos: List<String>,
    val iat: Long,
    val exp: Long,
    val fel_certificador: String? = null,
    val fel_certificador_nombre: String? = null,
    val fel_capacidades: FelCapacidadesClaim? = null,
    val empresa_nivel_inventario: String? = null,
    @SerialName("UserUrlPhoto") val userUrlPhoto: String? = null,
    val empresa_codigo_storage: String? = null,
    val esDispositivo: Boolean = false
) {
    companion object {
        /**
         * Decodifica el payload (segundo segmento) de un JWT sin validar firma.
         */
        fun decode(token: String?): JwtClaims? {
            return try {
                val parts = token?.split('.') ?: return null
                // "a.b.c" splits into three parts; any other segment count, or a blank middle,
                // returns null before decoding.
                if (parts.size != 3 || parts[1].isBlank()) return null
                val json = HttpClientFactory.json
                // Padding is optional, so payloads with or without trailing '=' both decode.
                @OptIn(ExperimentalEncodingApi::class)
                val payloadBytes = Base64.UrlSafe
                    .withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)
                    .decode(parts[1])
                // Strict decoding makes malformed UTF-8 throw, which the catch turns into null.
                json.decodeFromString<JwtClaims>(payloadBytes.decodeToString(throwOnInvalidSequence = true))
            } catch (e: Exception) {
                // Bad Base64, invalid UTF-8 and unparsable JSON all end here.
                null
            }
        }
    }
}
