package com.gartadex.TiendaAppSaaS.core.session

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** Operaciones puras sobre el [AlmacenSesiones]: no tocan almacenamiento seguro ni reloj. */
object AlmacenSesionesCodec {
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still load; explicitNulls = false
     * leaves null fields out on write and reads missing nullable fields as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
        // Valores inválidos o de enum desconocidos toman su valor por defecto en vez de hacer fallar
        // la deserialización.
        coerceInputValues = true
    }

    /**
     * Interpreta el JSON guardado. Cada sesión se deserializa por separado: una entrada ilegible o sin
     * tokens se descarta sin perder el resto del almacén.
     */
    fun leer(texto: String?): LecturaAlmacen {
        if (texto.isNullOrBlank()) return LecturaAlmacen.Vacio
        return try {
            val raiz = json.parseToJsonElement(texto).jsonObject
            val version = (raiz["version"] as? JsonPrimitive)?.longOrNull
                ?: return LecturaAlmacen.Vacio
            // Only a version above 1 is reported as unsupported; a missing or non-numeric version
            // reads as Vacio, as do a missing usuarioId or sesiones object.
            if (version > 1L) return LecturaAlmacen.VersionNoSoportada
            val usuarioId = (raiz["usuarioId"] as? JsonPrimitive)?.longOrNull
                ?: return LecturaAlmacen.Vacio
            val sesionesJson = raiz["sesiones"] as? JsonObject ?: return LecturaAlmacen.Vacio

            val sesiones = buildMap {
                sesionesJson.forEach { (clave, valor) ->
                    val sesion = runCatching { json.decodeFromJsonElement<SesionGuardada>(valor) }.getOrNull()
                    // Si los campos mínimos no llegan, se descarta solo esa entrada.
                    if (sesion != null && sesion.token.isNotBlank() && sesion.refreshToken.isNotBlank()) {
                        put(clave, sesion)
                    }
                }
            }
            // If every entry was dropped, the whole store reads as Vacio even when version and
            // usuarioId were valid.
            if (sesiones.isEmpty()) return LecturaAlmacen.Vacio

            // An active id with no matching entry becomes null and the store still loads; keys are
            // the decimal text of the Long, e.g. 42 matches "42".
            val activa = (raiz["sesionActivaId"] as? JsonPrimitive)?.longOrNull
                ?.takeIf { sesiones.containsKey(it.toString()) }
            LecturaAlmacen.Leido(
                AlmacenSesiones(usuarioId = usuarioId, sesionActivaId = activa, sesiones = sesiones),
            )
        } catch (_: Exception) {
            LecturaAlmacen.Vacio
        }
    }

    /** Serializa el almacén, incluidas las sesiones dormidas. */
    fun escribir(almacen: AlmacenSesiones): String = json.encodeToString(almacen)

    /** Construye la sesión desde la respuesta del backend y los claims del token validado. */
    fun sesionDesde(
        response: LoginTokenResponse,
        claims: JwtClaims,
        anterior: SesionGuardada? = null,
    ): SesionGuardada = SesionGuardada(
        usuarioEmpresaId = claims.usuarioEmpresaId,
        usuarioId = claims.userId,
        empresaId = claims.empresaId,
        sessionId = claims.sessionId,
        token = response.token,
        refreshToken = response.refreshToken,
        expiresAt = response.expiresAt,
        roles = response.roles,
        permisos = response.permisos,
        tieneOtrasEmpresas = response.tieneOtrasEmpresas,
        // Si la respuesta no trae el modo ni la caja, se conservan los de la sesión anterior.
        deviceMode = response.deviceMode ?: anterior?.deviceMode,
        cajaId = response.cajaId ?: anterior?.cajaId,
        codigoCaja = response.codigoCaja ?: anterior?.codigoCaja,
        colorSeed = response.colorSeed,
        nombreEmpresa = claims.empresa_nombre_comercial,
        codigoEmpresa = claims.empresaCodigo,
        refreshIdempotencyKey = null,
    )

    /**
     * Convierte la sesión única anterior en un almacén de sesiones. El owner y la
     * [SesionGuardada.usuarioEmpresaId] se derivan SOLO del JWT decodificado, nunca de campos
     * guardados. Devuelve null si faltan tokens, la expiración o los claims mínimos.
     */
    fun desdeSesionAnterior(anterior: StoredSession): AlmacenSesiones? {
        val token = anterior.token?.takeIf { it.isNotBlank() } ?: return null
        val refresh = anterior.refreshToken?.takeIf { it.isNotBlank() } ?: return null
        val expira = anterior.expiresAt ?: return null
        // If the token cannot be decoded, the migration yields null even when the other fields are
        // present.
        val claims = JwtClaims.decode(token) ?: return null
        val sesion = SesionGuardada(
            usuarioEmpresaId = claims.usuarioEmpresaId,
            usuarioId = claims.userId,
            empresaId = claims.empresaId,
            sessionId = claims.sessionId,
            token = token,
            refreshToken = refresh,
            expiresAt = expira,
            roles = anterior.roles,
            permisos = anterior.permisos,
            deviceMode = anterior.deviceMode,
            cajaId = anterior.cajaId,
            codigoCaja = anterior.codigoCaja,
            colorSeed = anterior.colorSeed,
            nombreEmpresa = claims.empresa_nombre_comercial,
            codigoEmpresa = claims.empresaCodigo,
            refreshIdempotencyKey = anterior.refreshIdempotencyKey?.takeIf { it.isNotBlank() },
            ultimoRefreshEn = anterior.ultimoRefreshEn,
        )
        // The migrated store holds one session, which is also the active one, keyed by its
        // usuarioEmpresaId as text.
        return AlmacenSesiones(
            usuarioId = sesion.usuarioId,
            sesionActivaId = sesion.usuarioEmpresaId,
            sesiones = mapOf(sesion.usuarioEmpresaId.toString() to sesion),
        )
    }

    /**
     * Agrega o reemplaza una sesión tras un inicio de sesión exitoso:
     * - mismo usuario → conserva las demás sesiones guardadas;
     * - usuario distinto → descarta todo el almacén anterior y retira sus sesiones;
     * - sesión única ([SesionGuardada.esSesionUnica]) → retira las demás sesiones del mismo usuario.
     */
    fun agregarLogin(actual: AlmacenSesiones?, nueva: SesionGuardada): ResultadoLogin {
        // With a null actual this is false and nothing is retired.
        val mismoUsuario = actual?.usuarioId == nueva.usuarioId
        val previas = if (mismoUsuario) actual?.sesiones ?: emptyMap() else emptyMap()
        val retiradas = mutableListOf<SesionGuardada>()
        if (!mismoUsuario) retiradas += actual?.sesiones?.values.orEmpty()

        val sesiones = mutableMapOf<String, SesionGuardada>()
        // A single-company session starts from an empty map, and every previous entry of another
        // company is reported as retired.
        if (nueva.esSesionUnica) {
            retiradas += previas.values.filter { it.usuarioEmpresaId != nueva.usuarioEmpresaId }
        } else {
            sesiones.putAll(previas)
        }
        // Reemplazo de la misma empresa: la sesión anterior también se retira, salvo que tenga el
        // mismo refresh token que la nueva.
        previas[nueva.usuarioEmpresaId.toString()]
            ?.takeIf { it.refreshToken != nueva.refreshToken }
            ?.let { retiradas += it }
        // Written last so the new session replaces any entry with the same key, and it always
        // becomes the active one.
        sesiones[nueva.usuarioEmpresaId.toString()] = nueva

        return ResultadoLogin(
            almacen = AlmacenSesiones(
                usuarioId = nueva.usuarioId,
                sesionActivaId = nueva.usuarioEmpresaId,
                sesiones = sesiones,
            ),
            retiradas = retiradas,
        )
    }

    /**
     * Aplica la respuesta de un refresh exitoso SOLO si el almacén actual sigue siendo el que originó
     * la operación: misma sesión con exactamente el mismo refresh token enviado y mismo
     * usuario×empresa en la respuesta. Si [renovada] es sesión única y es la activa, las demás se
     * retiran del almacén.
     *
     * Devuelve null cuando el resultado debe descartarse por completo.
     */
    fun aplicarRefresh(
        actual: AlmacenSesiones?,
        usuarioEmpresaId: Long,
        refreshTokenEnviado: String,
        renovada: SesionGuardada,
    ): AlmacenSesiones? {
        // Each check returns null so the caller discards the refresh response instead of
        // overwriting newer state.
        val almacen = actual ?: return null
        val sesion = almacen.sesion(usuarioEmpresaId) ?: return null // fue quitada
        if (sesion.refreshToken != refreshTokenEnviado) return null // ya rotó por otro camino
        if (renovada.usuarioEmpresaId != usuarioEmpresaId) return null // identidad incoherente
        val sesiones = almacen.sesiones.toMutableMap()
        sesiones[usuarioEmpresaId.toString()] = renovada
        // Solo la sesión activa de una sola empresa poda las demás; una dormida nunca borra a
        // sus hermanas guardadas.
        if (renovada.esSesionUnica && almacen.sesionActivaId == usuarioEmpresaId) {
            // Only the renewed entry remains; sesionActivaId already points at it, so it stays
            // valid.
            sesiones.keys.retainAll(setOf(usuarioEmpresaId.toString()))
        }
        // usuarioId and sesionActivaId are kept from the current store.
        return almacen.copy(sesiones = sesiones)
    }

    /** Guarda la clave de idempotencia del refresh en la sesión indicada; sin sesión, no cambia nada. */
    fun conClaveRefresh(
        actual: AlmacenSesiones,
        usuarioEmpresaId: Long,
        clave: String?,
    ): AlmacenSesiones {
        val sesion = actual.sesion(usuarioEmpresaId) ?: return actual
        return actual.copy(
            sesiones = actual.sesiones + (usuarioEmpresaId.toString() to sesion.copy(refreshIdempotencyKey = clave)),
        )
    }

    /** Quita una sesión del almacén. */
    fun quitar(actual: AlmacenSesiones?, usuarioEmpresaId: Long): AlmacenSesiones? {
        if (actual == null) return null
        if (actual.sesion(usuarioEmpresaId) == null) return actual // no existe: operación segura
        val sesiones = actual.sesiones.toMutableMap().apply { remove(usuarioEmpresaId.toString()) }
        // Null rather than an empty store, so callers see the same result as having nothing saved.
        if (sesiones.isEmpty()) return null // se cerró la última
        // Removing the active session leaves none active; no other session is chosen
        // automatically.
        val activa = actual.sesionActivaId?.takeIf { it != usuarioEmpresaId }
        return actual.copy(sesionActivaId = activa, sesiones = sesiones)
    }

    /** Cambia la sesión activa hacia otra sesión guardada. */
    fun activar(actual: AlmacenSesiones, usuarioEmpresaId: Long): AlmacenSesiones? {
        // Null tells the caller the target is gone; actual is not changed.
        if (actual.sesion(usuarioEmpresaId) == null) return null // ya no está en el almacén
        return actual.copy(sesionActivaId = usuarioEmpresaId)
    }

}
