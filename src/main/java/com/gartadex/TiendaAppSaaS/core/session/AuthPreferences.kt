package com.gartadex.TiendaAppSaaS.core.session

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Store ATÓMICO de sesiones autenticadas.
 *
 * Mantiene el [AlmacenSesiones] íntegro y las generaciones de cada sesión como
 * UNA SOLA instantánea ([Instantanea]); las mutaciones van protegidas por mutex.
 *
 * Modo memoria: si el disco trae una versión no soportada, o el último login
 * pidió no recordar la sesión, la sesión VIVE EN MEMORIA y el almacén del disco
 * se purga una sola vez. Con versión no soportada nunca se escribe en disco.
 *
 * Las escrituras a disco corren en NonCancellable para que una cancelación del
 * llamador no las deje a medias.
 */
class AuthPreferences(
    private val storage: TokenStorage,
    internal val sesionFinalizada: SesionFinalizada,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    private val mutex = Mutex()
    // Read exactly once, at construction. The result fixes escrituraBloqueada for the whole
    // lifetime of the instance.
    private val lectura: LecturaAlmacen = storage.read()

    /** Versión desconocida en disco: nada se persiste para no destruir datos. */
    private val escrituraBloqueada = lectura is LecturaAlmacen.VersionNoSoportada

    /** Modo memoria: la sesión no se persiste en disco. */
    private var soloMemoria = escrituraBloqueada

    /** Modo memoria con disco ya purgado: no se vuelve a borrar a cada escritura. */
    private var discoLimpio = false

    // Only a successful read seeds sessions. An unsupported version or any other outcome starts
    // empty in memory.
    private val inicial = (lectura as? LecturaAlmacen.Leido)?.almacen

    // Generations are random and never persisted, so every session loaded from disk starts with a
    // fresh one. No SesionVigente from a previous instance can match.
    internal val instantanea = MutableStateFlow(
        Instantanea(
            almacen = inicial,
            generaciones = inicial?.sesiones?.values
                ?.associate { it.usuarioEmpresaId to nuevaGeneracion() } ?: emptyMap(),
        )
    )

    private val _almacen = MutableStateFlow(inicial)
    // Must stay below soloMemoria. Property initializers run in order, and proyectar reads
    // soloMemoria, so moving this line up would read the default false and mark the first state as
    // persisted.
    private val _state = MutableStateFlow(proyectar(instantanea.value))

    /** Vista pública: espejo del almacén (sesiones + activa). */
    val almacen: StateFlow<AlmacenSesiones?> = _almacen.asStateFlow()

    /** Vista pública: los campos de la sesión ACTIVA. */
    val state: StateFlow<StoredSession> = _state.asStateFlow()

    val token: String? get() = state.value.token
    val refreshToken: String? get() = state.value.refreshToken

    /** Sesión guardada de un usuario-empresa concreto (null si no hay). */
    fun sesion(usuarioEmpresaId: Long): SesionGuardada? =
        instantanea.value.almacen?.sesion(usuarioEmpresaId)

    /** Sesión de un usuario-empresa con su generación actual (atómico). */
    internal fun sesionVigente(usuarioEmpresaId: Long): SesionVigente? {
        val snap = instantanea.value
        val guardada = snap.almacen?.sesion(usuarioEmpresaId) ?: return null
        return SesionVigente(guardada, snap.generaciones[usuarioEmpresaId])
    }

    /** Sesión activa con su generación actual. */
    internal fun sesionActivaVigente(): SesionVigente? {
        val almacen = instantanea.value.almacen ?: return null
        val activaId = almacen.sesionActivaId ?: return null
        return sesionVigente(activaId)
    }

    /**
     * Guarda los tokens devueltos por el login: añade/actualiza la sesión y la
     * activa.
     *
     * @param remember `false` deja la sesión solo en memoria: no se escribe en
     *   disco y el almacén del disco se purga.
     * @return las sesiones retiradas al agregar el login.
     */
    suspend fun saveLoginResponse(
        response: LoginTokenResponse,
        remember: Boolean = true,
    ): List<SesionGuardada> = mutex.withLock {
        val claims = JwtClaims.decode(response.token)
            ?: error("El token recibido no trae los datos de la sesión")
        val actual = instantanea.value
        val nueva = AlmacenSesionesCodec.sesionDesde(response, claims, actual.almacen?.sesion(claims.usuarioEmpresaId))
        val resultado = AlmacenSesionesCodec.agregarLogin(actual.almacen, nueva)
        // Las sesiones que siguen conservan su generación; la del login recibe una nueva.
        val generaciones = conservar(actual.generaciones, resultado.almacen) +
            (nueva.usuarioEmpresaId to nuevaGeneracion())
        // Al cambiar de modo, el disco deja de considerarse purgado.
        if (remember == soloMemoria) discoLimpio = false
        // With escrituraBloqueada this stays true whatever remember says, so a blocked store never
        // leaves memory mode.
        soloMemoria = !remember || escrituraBloqueada
        val next = Instantanea(resultado.almacen, generaciones)
        persistirYPublicar(next, nuevoLogin = true)
        resultado.retiradas
    }

    /**
     * Rota la sesión [expected] si, y solo si, token, refresh y generación
     * siguen exactamente como los vio el refresh. Si no, la rotación se descarta.
     */
    internal suspend fun saveRefreshResponse(
        expected: SesionVigente,
        response: LoginTokenResponse,
    ): Boolean = mutex.withLock {
        if (!coincide(expected)) return false
        // An undecodable token discards the rotation instead of throwing, unlike
        // saveLoginResponse.
        val claims = JwtClaims.decode(response.token) ?: return false
        val actual = instantanea.value
        val renovada = AlmacenSesionesCodec.sesionDesde(response, claims, expected.sesion)
            .copy(ultimoRefreshEn = nowMillis())
        // A null result means the store no longer accepts this rotation, so nothing is written.
        val sesiones = AlmacenSesionesCodec.aplicarRefresh(
            actual.almacen,
            expected.sesion.usuarioEmpresaId,
            expected.sesion.refreshToken,
            renovada,
        ) ?: return false
        // Solo esta sesión cambia de tokens; las demás conservan su generación.
        val next = Instantanea(sesiones, conservar(actual.generaciones, sesiones))
        persistirYPublicar(next)
        return true
    }

    /** Cierra SOLO la sesión activa; un fallo de disco sale al llamador. */
    suspend fun clearSession() {
        mutex.withLock {
            // Acquiring the mutex can be cancelled. Once it is held, the removal runs to
            // completion.
            withContext(NonCancellable) {
                val activa = instantanea.value.almacen?.sesionActivaId
                if (activa == null) {
                    // Nada que quitar: solo se republica el estado actual.
                    publicar(instantanea.value)
                } else {
                    // If the write throws here, publicar still runs in quitarSinMutex's finally.
                    // Memory then drops the session even though the disk may still hold it.
                    quitarSinMutex(activa, propagarError = true)
                }
            }
        }
    }

    /** Quita una sesión concreta; un fallo de disco sale al llamador. */
    suspend fun quitarSesion(usuarioEmpresaId: Long) {
        mutex.withLock {
            withContext(NonCancellable) {
                quitarSinMutex(usuarioEmpresaId, propagarError = true)
            }
        }
    }

    /** Borra el almacén entero (en disco solo si la escritura no está bloqueada). */
    suspend fun limpiarTodas() {
        mutex.withLock {
            withContext(NonCancellable) {
                val next = Instantanea(null, emptyMap())
                try {
                    if (!escrituraBloqueada) {
                        storage.write(null)
                        // Marks the disk purged so that a later memory-mode write does not erase
                        // it again.
                        discoLimpio = true
                    }
                } finally {
                    // Publicar SIEMPRE, también si el disco falla.
                    publicar(next)
                }
            }
        }
    }

    /**
     * Agrega una sesión SIN moverla a activa, con generación nueva. Devuelve la
     * sesión guardada y, si reemplazó una con otro refresh token, esa versión
     * reemplazada. Exige que el token pertenezca al usuario actual.
     */
    suspend fun agregarSesionSinActivar(
        response: LoginTokenResponse,
    ): Pair<SesionGuardada, SesionGuardada?> = mutex.withLock {
        val claims = JwtClaims.decode(response.token)
            ?: error("El token recibido no trae los datos de la sesión")
        val actual = instantanea.value
        val almacen = actual.almacen
        // Throws IllegalStateException when there is no store or the token belongs to another
        // user.
        check(almacen != null && almacen.usuarioId == claims.userId) {
            "La sesión no pertenece al usuario actual"
        }
        val anterior = almacen.sesion(claims.usuarioEmpresaId)
        val entrada = AlmacenSesionesCodec.sesionDesde(response, claims, anterior)
        // The same refresh token yields null, so callers only see a replacement when the refresh
        // token actually changed.
        val reemplazada = anterior?.takeIf { it.refreshToken != entrada.refreshToken }
        val nuevo = almacen.copy(
            sesiones = almacen.sesiones + (entrada.usuarioEmpresaId.toString() to entrada),
        )
        val next = Instantanea(
            nuevo,
            actual.generaciones + (entrada.usuarioEmpresaId to nuevaGeneracion()),
        )
        persistirYPublicar(next)
        entrada to reemplazada
    }

    /**
     * Promueve a activa la sesión del usuario-empresa indicado.
     * Devuelve la sesión activada con las retiradas, o null si no existe.
     *
     * Con `esSesionUnica` el almacén conserva SOLO esa sesión y las demás
     * quedan como retiradas.
     */
    suspend fun activarSesion(usuarioEmpresaId: Long): ResultadoActivacion? = mutex.withLock {
        val actual = instantanea.value
        val activado = AlmacenSesionesCodec.activar(actual.almacen ?: return@withLock null, usuarioEmpresaId)
            ?: return@withLock null
        val sesion = activado.activa ?: return@withLock null
        val retiradas: List<SesionGuardada>
        val almacen = if (!sesion.esSesionUnica) {
            retiradas = emptyList()
            activado
        } else {
            retiradas = activado.alternativas
            // In this case the store keeps only this session, and every alternative is reported as
            // retiradas.
            activado.copy(sesiones = mapOf(usuarioEmpresaId.toString() to sesion))
        }
        // La sesión activada recibe generación nueva; las demás conservan la suya.
        val generaciones = conservar(actual.generaciones, almacen) +
            (usuarioEmpresaId to nuevaGeneracion())
        val next = Instantanea(almacen, generaciones)
        persistirYPublicar(next, nuevoLogin = true)
        return@withLock ResultadoActivacion(sesion, retiradas)
    }

    /**
     * Rechaza la sesión [expected] si sigue vigente: la quita y marca la sesión
     * como finalizada con el código y mensaje recibidos. Devuelve si se aplicó.
     */
    internal suspend fun rejectSession(
        expected: SesionVigente,
        codigo: String?,
        mensaje: String?,
    ): Boolean = mutex.withLock {
        if (!coincide(expected)) return@withLock false
        // The match is checked first and is cancellable. If persisting throws, finalizar is
        // skipped and the exception propagates.
        withContext(NonCancellable) {
            val actual = instantanea.value
            val nuevo = AlmacenSesionesCodec.quitar(actual.almacen, expected.sesion.usuarioEmpresaId)
            persistirYPublicar(actual.copy(almacen = nuevo))
            sesionFinalizada.disparar(codigo, mensaje)
        }
        return@withLock true
    }

    /**
     * Devuelve la Idempotency-Key del refresh de la sesión activa.
     * Si no existe, genera UNA nueva y la guarda para esa sesión.
     */
    suspend fun getOrCreateRefreshIdempotencyKey(): String = mutex.withLock {
        // Throws IllegalStateException when there is no active session.
        val vigente = sesionActivaVigente() ?: error("No hay sesión activa")
        refreshKey(vigente)
    }

    /**
     * Igual que el getter, pero SOLO si [expected] sigue siendo la sesión
     * vigente (token, refresh y generación intactos); si no, null.
     */
    internal suspend fun refreshKeyFor(expected: SesionVigente): String? = mutex.withLock {
        if (!coincide(expected)) return@withLock null
        refreshKey(sesionVigente(expected.sesion.usuarioEmpresaId) ?: return@withLock null)
    }

    private suspend fun refreshKey(vigente: SesionVigente): String {
        // A blank stored key counts as missing and is replaced.
        vigente.sesion.refreshIdempotencyKey?.takeIf { it.isNotBlank() }
            ?.let { return it }
        val key = Uuid.random().toString()
        val actual = instantanea.value
        // With no store, the key is returned but not saved, so the next call produces a different
        // key.
        val nuevo = AlmacenSesionesCodec.conClaveRefresh(
            actual.almacen ?: return key,
            vigente.sesion.usuarioEmpresaId,
            key,
        )
        // Solo cambia la clave de refresco: la generación NO cambia.
        persistirYPublicar(actual.copy(almacen = nuevo))
        return key
    }

    // A session that was removed never matches. All three fields must be equal for a stale refresh
    // to be applied.
    private fun coincide(expected: SesionVigente): Boolean {
        val vigente = sesionVigente(expected.sesion.usuarioEmpresaId) ?: return false
        return vigente.generation == expected.generation &&
            vigente.sesion.token == expected.sesion.token &&
            vigente.sesion.refreshToken == expected.sesion.refreshToken
    }

    /**
     * Quita una sesión y publica el resultado. Con `propagarError` un fallo de
     * disco sale al llamador; si no, se loguea y se sigue.
     */
    internal suspend fun quitarSinMutex(usuarioEmpresaId: Long, propagarError: Boolean = false) {
        val actual = instantanea.value
        val nuevo = AlmacenSesionesCodec.quitar(actual.almacen, usuarioEmpresaId)
        val next = Instantanea(nuevo, conservar(actual.generaciones, nuevo))
        try {
            try {
                persistir(next.almacen)
            } catch (e: Exception) {
                if (propagarError) throw e
                Logger.e(tag = "AuthPreferences") { "No se pudo persistir el cierre de la sesión" }
            }
        } finally {
            // Publicar SIEMPRE, pase lo que pase con el disco.
            publicar(next)
        }
    }

    /** NonCancellable: la escritura termina aunque el llamador se cancele. */
    private suspend fun persistirYPublicar(next: Instantanea, nuevoLogin: Boolean = false) {
        // Persist comes before publish. If the write throws, memory state stays unchanged,
        // sesionFinalizada is not reset, and the error reaches the caller.
        withContext(NonCancellable) {
            // Si la escritura falla, el error sale al llamador SIN publicar.
            persistir(next.almacen)
            // Solo tras persistir un login se reinicia el estado de sesión finalizada.
            if (nuevoLogin) sesionFinalizada.reiniciar()
            publicar(next)
        }
    }

    private suspend fun persistir(almacen: AlmacenSesiones?) {
        // A blocked store leaves discoLimpio untouched and never writes.
        if (escrituraBloqueada) return
        if (soloMemoria) {
            // Sesión solo en memoria: se purga el disco UNA vez y luego las
            // escrituras son no-op.
            if (!discoLimpio) {
                storage.write(null)
                discoLimpio = true
            }
            return
        }
        storage.write(almacen)
        // After a real write, the disk holds data again, so a later switch to memory mode must
        // purge it.
        discoLimpio = false
    }

    /** Único punto que publica los StateFlows (invariante atómico). */
    private fun publicar(next: Instantanea) {
        // instantanea is set first. A synchronous read of sesionVigente made while reacting to
        // almacen or state then sees the new snapshot.
        instantanea.value = next
        _almacen.value = next.almacen
        _state.value = proyectar(next)
    }

    private fun proyectar(snap: Instantanea): StoredSession {
        val activa = snap.almacen?.activa
        return if (activa != null) {
            // rememberSession reflects the mode at publish time, so a mode change shows up on the next
            // publication.
            activa.aStoredSession(snap.generaciones[activa.usuarioEmpresaId], !soloMemoria)
        } else {
            StoredSession(rememberSession = !soloMemoria)
        }
    }

    /** Conserva la generación de las sesiones que siguen en el almacén; a las
     *  que no tenían le asigna una nueva. */
    private fun conservar(
        generaciones: Map<Long, String>,
        almacen: AlmacenSesiones?,
    ): Map<Long, String> {
        // Example: generaciones {1:a, 2:b} with sessions 2 and 3 gives {2:b, 3:<new>}. Id 1 is
        // dropped.
        val vigentes = almacen?.sesiones?.values?.map { it.usuarioEmpresaId }?.toSet().orEmpty()
        val conservadas = generaciones.filterKeys { it in vigentes }
        val nuevas = vigentes.filter { it !in generaciones }
            .associateWith { nuevaGeneracion() }
        return conservadas + nuevas
    }

    private fun nuevaGeneracion(): String = Uuid.random().toString()

    /** Estado ATÓMICO: almacén + generaciones. */
    internal data class Instantanea(
        val almacen: AlmacenSesiones?,
        val generaciones: Map<Long, String>,
    )
}
