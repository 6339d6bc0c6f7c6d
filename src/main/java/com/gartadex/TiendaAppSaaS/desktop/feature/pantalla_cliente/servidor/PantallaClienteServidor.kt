/*
 * Runs an embedded Ktor CIO WebSocket server on the LAN that pushes the emitter's display state to
 * a single customer screen. Changes to the stored link, the emitter's uses and the pairing flag
 * all lead to reevaluar, which starts or stops the engine under a mutex on a single-threaded
 * dispatcher. Starting the engine picks a free port, advertises it over mDNS and watches for local
 * IP changes. A connecting screen must send a "hola" within 10 s, and it is accepted either with
 * the current six-digit pairing code, which stores a SHA-256 hash of a freshly issued token, or
 * with a token matching the stored hash. An accepted screen replaces any previous connection and
 * gets a bienvenida, then a state snapshot, then batched state updates, while everything
 * observable is published through estado.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaVinculoStore
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.AdiosPayload
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.BienvenidaPayload
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.HolaPayload
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.QrEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.SobrePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.VinculoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.pantallaJson
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocketRaw
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.net.ServerSocket
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/** Ventana en que el código de pareo es válido. */
private const val PAREO_MS = 120_000L

/** Latido del server hacia cada pantalla conectada. */
private const val PING_MS = 10_000L

/** Sin pong/actividad en este tiempo se da por muerta la conexión. */
private const val SIN_RESPUESTA_MS = 30_000L

/** Plazo para que el socket recién aceptado mande el HOLA. */
private const val ESPERA_HOLA_MS = 10_000L

/** Ventana de micro-batching: agrupa estados pendientes antes de enviar. */
private const val AGRUPAR_ENVIO_MS = 150L

/** Cada cuánto se revisa si cambió la IP local. */
private const val REVISAR_RED_MS = 10_000L

/** Cantidad de puertos consecutivos a intentar. */
private const val PUERTOS_A_PROBAR = 20

/**
 * Servidor WebSocket del emisor para la pantalla del cliente. Escucha mientras
 * el emisor tenga usos y haya una pantalla vinculada o el pareo abierto;
 * [reevaluar] lo arranca o lo detiene.
 */
class PantallaClienteServidor(
    internal val emisor: PantallaClienteEmisor,
    private val store: PantallaVinculoStore,
) {
    internal val log = Logger.getLogger("PantallaServidor")

    /**
     * SupervisorJob keeps a failure in one launched coroutine, such as one of the collectors in
     * init, from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Despachador de un solo hilo que serializa los cambios de pareo y del motor. */
    private val serie = Dispatchers.IO.limitedParallelism(1)

    /** Mutex del ciclo de vida del motor: evita carreras de iniciar/detener
     *  cuando `reevaluar` se dispara en ráfaga. */
    private val ciclo = Mutex()

    /**
     * Serializes validarHola across concurrent handshakes, so when two screens present the same
     * pairing code, the second one finds pareo already null and is rejected as CODIGO_VENCIDO.
     */
    private val vinculacion = Mutex()

    private val red = RedLocalPantalla()

    internal val imagenes = ImagenesPantalla()

    /** Vínculo vigente, para quien sirve imágenes ([servirImagen]). */
    internal val vinculo get() = store.vinculo

    /**
     * A non-null value means the server is listening, and reevaluar, vigilarRed and the
     * re-announce paths use it as the running flag.
     */
    private var motor: EmbeddedServer<*, *>? = null

    /**
     * Port that was actually bound, which is used both in the mDNS announcement and in the QR
     * payload.
     */
    private var puertoActual = 8765

    /**
     * Only changed from coroutines running on serie, so reevaluar and the code rotation see a
     * consistent value.
     */
    private var pareoAbierto = false

    /**
     * Loop that rotates the code every 120 s while pairing stays open.
     */
    private var pareoJob: Job? = null

    /**
     * Code that was valid just before the latest rotation, so a screen still showing it gets
     * CODIGO_VENCIDO instead of CODIGO_INVALIDO.
     */
    private var codigoAnterior: String? = null

    private var vigilaRed: Job? = null

    /**
     * New UUID on every engine start, stamped on every outgoing envelope.
     */
    @Volatile
    private var sesionId = ""

    /**
     * Numbers only the estado messages and is reset on start, so the first snapshot of a session
     * carries 1, while other message types send 0.
     */
    private val seq = AtomicLong(0)

    /**
     * The single active screen, which is read by the send loop and written by connection handlers
     * on different threads.
     */
    @Volatile
    private var conexion: ConexionPantalla? = null

    /**
     * Once true, any later connection on the same day counts as a reconnection.
     */
    @Volatile
    private var huboConexionHoy = false

    @Volatile
    private var diaContadores: java.time.LocalDate = java.time.LocalDate.now()

    /** Buzón de señales de envío (conflated: la más reciente gana). */
    private val senalEnvio = Channel<Unit>(Channel.CONFLATED)

    private val _estado = MutableStateFlow(EstadoServidorPantalla(vinculo = store.vinculo.value))

    val estado: StateFlow<EstadoServidorPantalla> = _estado.asStateFlow()

    private val posUuid: String
        get() = store.posUuid

    init {
        // A new or deleted link changes whether the server must listen, so the value is mirrored
        // into estado and then reevaluated on serie.
        scope.launch { store.vinculo.collect { v -> _estado.update { it.copy(vinculo = v) }; withContext(serie) { reevaluar() } } }
        scope.launch { emisor.usos.collect { withContext(serie) { reevaluar() } } }
        // drop(1) skips the value the StateFlow replays on subscription, so only real renames
        // trigger a re-announce, and only while running.
        scope.launch { emisor.nombre.drop(1).collect { withContext(serie) { if (motor != null) anunciar() } } }
        // trySend on a conflated channel never suspends; it overwrites any pending signal, so a
        // burst of changes leaves a single wake-up.
        scope.launch { emisor.estado.collect { senalEnvio.trySend(Unit) } }
        scope.launch { bucleEnvio() }
    }

    /** Arranca o para el servidor según haya usos del emisor y un vínculo o el pareo abierto. */
    private suspend fun reevaluar() = ciclo.withLock<Unit> {
        // Example: with uses present, no link and pairing closed, the result is false, so a
        // running engine is stopped.
        val debeEscuchar = emisor.usos.value.isNotEmpty() &&
            (store.vinculo.value != null || pareoAbierto)
        when {
            debeEscuchar && motor == null -> iniciar()
            !debeEscuchar && motor != null -> detener("CIERRE_CAJA")
        }
    }

    /**
     * Probes by binding a ServerSocket and closing it right away; any exception counts as busy.
     */
    private fun puertoLibre(puerto: Int): Boolean =
        runCatching { ServerSocket(puerto).use { true } }.getOrElse { false }

    private fun iniciar() {
        // A new session ID and a reset sequence are set before anything can be sent on this
        // engine.
        sesionId = UUID.randomUUID().toString()
        seq.set(0)
        val ip = red.ipLocal()
        // Tries 20 ports in order and takes the first free one; if 8765 and 8766 are taken, 8767
        // is used.
        val puerto = (8765 until 8785)
            .firstOrNull(::puertoLibre)
        if (puerto == null) {
            log.warning("No hay un puerto libre entre 8765 y 8784")
            _estado.update { it.copy(activo = false, error = "No se pudo abrir el puerto 8765") }
            return
        }
        try {
            motor = embeddedServer(CIO, port = puerto, host = "0.0.0.0") {
                install(WebSockets)
                routing {
                    webSocketRaw("/pantalla/v1") { atender(this) }
                    get("/pantalla/v1/img/{clave...}") { servirImagen(this) }
                }
            }.start(false)
            puertoActual = puerto
            log.info("Servidor iniciado en $ip:$puerto sesion=$sesionId")
            _estado.update { it.copy(activo = true, ip = ip, puerto = puerto, error = null) }
            // anunciar reads puertoActual and the IP in estado that were set just above, so this
            // order is needed.
            anunciar()
            vigilarRed()
        } catch (e: Exception) {
            log.warning("No se pudo iniciar el servidor: ${e.message}")
            // Leaving motor null lets the next reevaluar attempt a fresh start.
            motor = null
            _estado.update { st ->
                st.copy(activo = false, error = "No se pudo abrir el puerto 8765")
            }
        }
    }

    private fun anunciar() {
        // The pairing flag goes into the mDNS TXT record, so screens can see whether pairing is
        // open.
        red.anunciar(emisor.nombre.value, posUuid, puertoActual, pareoAbierto, _estado.value.ip)
    }

    /** Cada 10 s comprueba si cambió la IP local y, con el servidor activo,
     *  vuelve a anunciarse con la nueva. */
    private fun vigilarRed() {
        // Cancels any earlier watcher so that only one runs per engine.
        vigilaRed?.cancel()
        vigilaRed = scope.launch {
            while (isActive) {
                delay(REVISAR_RED_MS)
                val nueva = red.ipLocal()
                // A vanished IP makes nueva null, which also counts as a change; the motor check
                // stops re-announcing after a shutdown.
                if (motor != null && nueva != _estado.value.ip) {
                    // Dispatched on serie so it does not race pairing changes, and nuevoCodigo
                    // rebuilds the QR with the new address.
                    scope.launch(serie) {
                        _estado.update { it.copy(ip = nueva) }
                        anunciar()
                        if (pareoAbierto) nuevoCodigo()
                    }
                }
            }
        }
    }

    /** Detiene el servidor avisando antes a la pantalla conectada (adios). */
    private suspend fun detener(motivo: String) {
        vigilaRed?.cancel()
        vigilaRed = null
        // The goodbye is best-effort: a broken socket must not prevent the engine from stopping.
        conexion?.let { c ->
            runCatching {
                enviar(c.sesion, "adios", json(AdiosPayload(motivo)))
                c.sesion.close(CloseReason(CloseReason.Codes.NORMAL, motivo))
            }
        }
        conexion = null
        // motor is cleared before stopping, so concurrent readers already see the server as down.
        val previo = motor
        motor = null
        // stop can block up to its grace period and timeout, so it runs on the IO pool.
        withContext(Dispatchers.IO) {
            red.retirar()
            runCatching { previo?.stop(gracePeriodMillis = 300, timeoutMillis = 800) }
        }
        log.info("Servidor detenido ($motivo)")
        _estado.update { it.copy(activo = false, conectada = false, conectadaDesde = null, latenciaMs = null) }
    }

    // --- pareo ---

    fun abrirPareo() {
        // The flag is set before reevaluar so the engine starts; nuevoCodigo then relies on the
        // port and IP that iniciar filled in.
        scope.launch(serie) {
            pareoAbierto = true
            reevaluar()
            nuevoCodigo()
            if (motor != null) anunciar()
            pareoJob?.cancel()
            // Rotation checks pareoAbierto again inside serie, because pairing may have closed
            // during the delay.
            pareoJob = scope.launch {
                while (isActive) {
                    delay(120_000)
                    withContext(serie) { if (pareoAbierto) nuevoCodigo() }
                }
            }
        }
    }

    fun renovarCodigo() {
        // Does nothing while pairing is closed.
        scope.launch(serie) { if (pareoAbierto) nuevoCodigo() }
    }

    fun cerrarPareo() {
        scope.launch(serie) {
            // After closing pairing, reevaluar stops the server if no screen is linked.
            cerrarPareoInterno()
            reevaluar()
        }
    }

    private fun nuevoCodigo() {
        // Keeps the outgoing code so validarHola can tell an expired code from a wrong one.
        codigoAnterior = _estado.value.pareo?.codigo
        // 100_000 plus a value in [0, 900_000) gives 100000 to 999999, which is always six digits.
        val codigo = (100_000 + SecureRandom().nextInt(900_000)).toString()
        val ip = _estado.value.ip ?: red.ipLocal().orEmpty()
        // The QR carries the POS ID, name, IP, port and code, which is everything a screen needs
        // to connect and pair.
        val qr = pantallaJson.encodeToString(
            QrEmisor.serializer(),
            QrEmisor(posUuid = posUuid, nombre = emisor.nombre.value, ip = ip, puerto = puertoActual, codigo = codigo),
        )
        // validarHola rejects the code once the current time reaches expiraEn, two minutes from
        // now.
        _estado.update {
            it.copy(
                pareo = PareoPantalla(
                    codigo = codigo,
                    expiraEn = System.currentTimeMillis() + 120_000L,
                    qrContenido = qr,
                ),
            )
        }
    }

    private fun cerrarPareoInterno() {
        // Idempotent, which matters because a successful pairing also schedules this call.
        if (!pareoAbierto) return
        pareoAbierto = false
        pareoJob?.cancel()
        pareoJob = null
        codigoAnterior = null
        _estado.update { it.copy(pareo = null) }
        // Re-announcing flips the TXT pareo flag back to 0.
        if (motor != null) anunciar()
    }

    /** Desvincula: avisa a la pantalla, la desconecta y borra el vínculo guardado. */
    fun desvincular() {
        // Runs on serie; the stored link is deleted only after the screen has been told and
        // closed.
        scope.launch(serie) {
            conexion?.let { c ->
                runCatching {
                    enviar(c.sesion, "adios", json(AdiosPayload("DESVINCULADA")))
                    c.sesion.close(CloseReason(CloseReason.Codes.NORMAL, "DESVINCULADA"))
                }
            }
            conexion = null
            store.borrar()
        }
    }

    // --- envío de estado ---

    private suspend fun bucleEnvio() {
        // Each signal waits 150 ms and then sends the emitter's current state. Five changes inside
        // that window give two sends: the first signal, then one collapsed pending signal.
        for (senial in senalEnvio) {
            delay(AGRUPAR_ENVIO_MS) // cadencia máxima; el CONFLATED condensa las ráfagas
            // With no screen connected the signal is dropped, and the next connection gets a
            // snapshot anyway.
            val c = conexion ?: continue
            runCatching { enviarEstado(c) }
                .onFailure { log.warning("No se pudo enviar el estado: ${it.message}") }
        }
    }

    private suspend fun enviarEstado(c: ConexionPantalla) {
        val n = seq.incrementAndGet()
        enviar(c.sesion, "estado", json(emisor.estado.value), n)
        // The day reset runs before the increment, so the first send of a new day counts as 1.
        reiniciarContadoresSiCambioElDia()
        _estado.update {
            it.copy(
                ultimoEnvio = System.currentTimeMillis(),
                enviadosHoy = it.enviadosHoy + 1,
            )
        }
    }

    private fun reiniciarContadoresSiCambioElDia() {
        val hoy = java.time.LocalDate.now()
        if (hoy == diaContadores) return
        diaContadores = hoy
        // A connection that spans midnight makes the next connection of the new day count as a
        // reconnection.
        huboConexionHoy = conexion != null
        _estado.update { it.copy(enviadosHoy = 0, reconexionesHoy = 0) }
    }

    // --- sesión de una pantalla ---

    private suspend fun atender(sesion: WebSocketServerSession) {
        // A socket that stays silent, closes or sends anything but a valid hola within 10 s is
        // closed with VIOLATED_POLICY.
        val hola = withTimeoutOrNull(ESPERA_HOLA_MS) { leerHola(sesion) }
        if (hola == null) {
            runCatching { sesion.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Sin hola")) }
            return
        }
        val (sobre, datos) = hola
        // The rejection path still sends a bienvenida with ok=false, so the screen learns the
        // reason before the close.
        val resultado = vinculacion.withLock { validarHola(sobre, datos) }
        if (resultado is ResultadoHola.Rechazado) {
            log.warning("Pantalla ${datos.pantallaUuid} rechazada: ${resultado.motivo}")
            runCatching {
                enviar(sesion, "bienvenida", json(BienvenidaPayload(ok = false, motivo = resultado.motivo)))
                sesion.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, resultado.motivo))
            }
            return
        }
        resultado as ResultadoHola.Aceptado

        // Una sola pantalla a la vez: la conexión nueva reemplaza a la
        // anterior cerrándola.
        val nueva = ConexionPantalla(sesion, datos.pantallaUuid.orEmpty())
        // The bienvenida goes out before the connection is published, so no estado precedes it.
        val bienvenidaEnviada = runCatching {
            enviar(sesion, "bienvenida", json(BienvenidaPayload(ok = true, emisorNombre = emisor.nombre.value, token = resultado.tokenNuevo)))
        }
        if (bienvenidaEnviada.isFailure) {
            log.info("Conexión con la pantalla terminada: ${bienvenidaEnviada.exceptionOrNull()?.message}")
            return
        }
        // Publishing the new connection before closing the old one keeps the old handler's finally
        // from clearing it.
        val anterior = conexion
        conexion = nueva
        if (anterior != null) {
            runCatching {
                // The same screen reconnecting is only closed, while a different screen is told
                // REEMPLAZADA first.
                if (anterior.pantallaUuid != nueva.pantallaUuid) {
                    enviar(anterior.sesion, "adios", json(AdiosPayload("REEMPLAZADA")))
                }
                anterior.sesion.close(CloseReason(CloseReason.Codes.NORMAL, "Reemplazada"))
            }
        }
        reiniciarContadoresSiCambioElDia()
        // The first connection of the day adds nothing to reconexionesHoy, and each later one adds
        // 1.
        val esReconexion = huboConexionHoy
        huboConexionHoy = true
        _estado.update {
            it.copy(
                conectada = true,
                conectadaDesde = System.currentTimeMillis(),
                latenciaMs = null,
                reconexionesHoy = it.reconexionesHoy + if (esReconexion) 1 else 0,
            )
        }
        log.info("Pantalla ${datos.pantallaUuid} conectada (${if (resultado.tokenNuevo != null) "vinculación" else "reconexión"})")

        try {
            // The snapshot takes the next sequence number, so the screen starts with complete
            // state.
            enviarEstado(nueva) // snapshot inmediato
            coroutineScope {
                // Pings cada 10 s miden la latencia y cierran la pantalla que deja de responder.
                val pinger = launch { mantenerPing(nueva, this@PantallaClienteServidor, sesion) }
                for (frame in sesion.incoming) {
                    // Every frame, not only pongs, counts as proof that the screen is alive.
                    nueva.ultimaRespuesta = System.currentTimeMillis()
                    when (frame) {
                        is Frame.Text -> procesarMensaje(frame.readText())
                        is Frame.Pong -> medirLatencia(frame.data)
                        is Frame.Ping -> sesion.outgoing.send(Frame.Pong(frame.data))
                        is Frame.Close -> break
                        else -> Unit
                    }
                }
                // Cancelling the pinger lets coroutineScope finish once the incoming channel ends.
                pinger.cancel()
            }
        } catch (e: Exception) {
            log.info("Conexión con la pantalla terminada: ${e.message}")
        } finally {
            // The check is on identity: if a newer handler has replaced this connection, its state
            // must be left untouched.
            if (conexion === nueva) {
                conexion = null
                _estado.update { it.copy(conectada = false, conectadaDesde = null, latenciaMs = null) }
            }
        }
    }

    private suspend fun leerHola(sesion: WebSocketServerSession): Pair<SobrePantalla, HolaPayload>? {
        // Pings are answered while waiting, and the first text frame decides the result; a
        // malformed envelope, a type other than hola or a blank UUID returns null.
        for (frame in sesion.incoming) {
            when (frame) {
                is Frame.Ping -> sesion.outgoing.send(Frame.Pong(frame.data))
                is Frame.Text -> {
                    val sobre = runCatching { pantallaJson.decodeFromString<SobrePantalla>(frame.readText()) }.getOrNull()
                    val datos = sobre?.let {
                        runCatching { pantallaJson.decodeFromJsonElement<HolaPayload>(it.payload) }.getOrNull()
                    }
                    if (sobre == null || datos == null || sobre.tipo != "hola" || datos.pantallaUuid.isNullOrBlank()) {
                        return null
                    }
                    return sobre to datos
                }
                is Frame.Close -> return null
                else -> Unit
            }
        }
        return null
    }

    private fun validarHola(sobre: SobrePantalla, hola: HolaPayload): ResultadoHola {
        // Envelopes with a version below 1 are refused before the credentials are checked.
        if (sobre.v < 1) return ResultadoHola.Rechazado("VERSION_NO_SOPORTADA")
        val codigo = hola.codigo
        val token = hola.token
        return when {
            // When a screen sends both a code and a token, the code takes precedence.
            codigo != null -> {
                // Intento por código de pareo.
                val pareo = _estado.value.pareo
                when {
                    // A null pareo means pairing is closed or the code was already used.
                    pareo == null -> ResultadoHola.Rechazado("CODIGO_VENCIDO")
                    codigo != pareo.codigo -> {
                        if (codigo == codigoAnterior) ResultadoHola.Rechazado("CODIGO_VENCIDO")
                        else ResultadoHola.Rechazado("CODIGO_INVALIDO")
                    }
                    System.currentTimeMillis() >= pareo.expiraEn -> ResultadoHola.Rechazado("CODIGO_VENCIDO")
                    else -> {
                        // Only the hash is stored; the plain token leaves the POS once, inside the
                        // bienvenida.
                        val tokenPlano = generarToken()
                        store.guardar(
                            VinculoPantalla(
                                pantallaUuid = hola.pantallaUuid.orEmpty(),
                                nombre = hola.nombre?.takeIf(String::isNotBlank) ?: "Pantalla",
                                tipo = hola.tipo?.takeIf(String::isNotBlank) ?: "Desconocido",
                                tokenHash = sha256(tokenPlano),
                                vinculadaEn = System.currentTimeMillis(),
                            ),
                        )
                        // Un código vale para una sola vinculación.
                        _estado.update { it.copy(pareo = null) }
                        // pareo is cleared right here, under the lock, for concurrent handshakes;
                        // the full close touches state owned by serie, so it is queued there.
                        scope.launch(serie) { cerrarPareoInterno() }
                        ResultadoHola.Aceptado(tokenNuevo = tokenPlano)
                    }
                }
            }
            token != null -> {
                // Reconexión con el token almacenado.
                val vinculoActual = store.vinculo.value
                when {
                    // A reconnection needs both the linked UUID and a token whose hash matches.
                    vinculoActual == null || vinculoActual.pantallaUuid != hola.pantallaUuid ->
                        ResultadoHola.Rechazado("PANTALLA_NO_VINCULADA")
                    sha256(token) != vinculoActual.tokenHash -> ResultadoHola.Rechazado("TOKEN_INVALIDO")
                    else -> ResultadoHola.Aceptado(tokenNuevo = null)
                }
            }
            else -> ResultadoHola.Rechazado("CODIGO_INVALIDO")
        }
    }

    /** Mensajes entrantes tras el hola: sólo se atiende el adios. */
    private fun procesarMensaje(texto: String) {
        // Malformed envelopes and any type other than adios are ignored silently.
        val sobre = runCatching { pantallaJson.decodeFromString<SobrePantalla>(texto) }.getOrNull() ?: return
        if (sobre.tipo != "adios") return
        val motivo = runCatching { pantallaJson.decodeFromJsonElement<AdiosPayload>(sobre.payload) }
            .getOrNull()?.motivo
        // Only the DESVINCULADA reason deletes the stored link.
        if (motivo == "DESVINCULADA") {
            log.info("La pantalla se desvinculó")
            store.borrar()
        }
    }

    /** Latencia a partir del pong: los datos llevan el System.nanoTime() de envío. */
    private fun medirLatencia(datos: ByteArray) {
        // Example: a pong carrying 5_000_000_000 ns, received at 5_042_000_000 ns, gives 42 ms;
        // payloads that are not 8 bytes or give negative results are ignored.
        if (datos.size != 8) return
        val envio = java.nio.ByteBuffer.wrap(datos).long
        val ms = ((System.nanoTime() - envio) / 1_000_000).toInt()
        if (ms >= 0) _estado.update { it.copy(latenciaMs = ms) }
    }

    /**
     * Every message uses the same envelope with the POS ID, the session ID and an ISO timestamp;
     * numero is nonzero only for estado.
     */
    private suspend fun enviar(
        sesion: WebSocketServerSession,
        tipo: String,
        payload: JsonObject,
        numero: Long = 0,
    ) {
        val sobre = SobrePantalla(
            tipo = tipo,
            posUuid = posUuid,
            sesionId = sesionId,
            seq = numero,
            emitidoEn = OffsetDateTime.now().toString(),
            payload = payload,
        )
        sesion.outgoing.send(Frame.Text(pantallaJson.encodeToString(SobrePantalla.serializer(), sobre)))
    }

    private fun json(valor: AdiosPayload): JsonObject =
        pantallaJson.encodeToJsonElement(AdiosPayload.serializer(), valor).jsonObject

    private fun json(valor: BienvenidaPayload): JsonObject =
        pantallaJson.encodeToJsonElement(BienvenidaPayload.serializer(), valor).jsonObject

    private fun json(valor: EstadoPantalla): JsonObject =
        pantallaJson.encodeToJsonElement(EstadoPantalla.serializer(), valor).jsonObject

    private fun generarToken(): String {
        // 32 random bytes encode to 43 URL-safe Base64 characters without padding, after the "tk_"
        // prefix.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return "tk_" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /**
     * Hashes the UTF-8 bytes to 64 lowercase hex characters, which is the format compared against
     * tokenHash.
     */
    internal fun sha256(texto: String): String =
        MessageDigest.getInstance("SHA-256").digest(texto.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
