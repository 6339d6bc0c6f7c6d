package com.gartadex.TiendaAppSaaS.desktop.core.sync

import java.util.concurrent.CancellationException
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Corre una sola subida ([correr]) en escritorio con una corrida a la vez:
 *  - **Cola:** si se encola una subida mientras hay otra corriendo,
 *    esa encolada espera y luego corre a continuación.
 *  - **Coalescing + reintento con backoff** (`30 s → 5 min` por defecto): si
 *    la corrida devuelve `reintentar = true` (o falla con una excepción),
 *    el bucle del `Job` espera el backoff y hace el siguiente intento
 *    automáticamente. Si llega una petición (despertar manual) durante la
 *    espera, se corre en seguida sin esperar el resto del backoff.
 * Tras cada corrida se avisa a [alTerminarCorrida] con su resultado.
 */
class TrabajoSubida(
    private val nombre: String,
    private val correr: suspend (alProgreso: suspend (hechas: Int, pendientes: Int) -> Unit) -> ResultadoSubida,
    private val alTerminarCorrida: (ResultadoSubida) -> Unit = {},
    private val backoffInicial: Duration = 30.seconds,
    private val backoffMaximo: Duration = 5.minutes,
) {
    private val log = Logger.getLogger(nombre)
    // SupervisorJob keeps a failed loop from cancelling the scope, so a later encolar() can still
    // launch a new loop.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private var job: Job? = null
    private val despertar = Channel<Unit>(Channel.CONFLATED)
    private val _progreso = MutableStateFlow<ProgresoSync?>(null)

    /** `null` mientras no hay subida corriendo; `hechas`/`pendientes` mientras sí la hay. */
    val progreso: StateFlow<ProgresoSync?> = _progreso.asStateFlow()

    /**
     * Pide una subida. Si ya hay una corrida, la encolada corre a continuación
     * (o, si ya hay otra encolada, se fusiona con ella) — nunca dos a la vez.
     */
    fun encolar() {
        synchronized(lock) {
            val current = job
            // The job reference can also point to a loop that ended by exception or cancellation
            // without clearing it; isActive treats that as idle and starts a fresh loop.
            if (current == null || !current.isActive) {
                job = scope.launch { bucle() }
            } else {
                // `CONFLATED`: si ya había una petición sin procesar, queda una sola.
                despertar.trySend(Unit)
            }
        }
    }

    private suspend fun bucle() {
        var intento = 0
        var soltado = false
        try {
            while (true) {
                // Drops a request that arrived before this run started, because this run already
                // covers it.
                despertar.tryReceive() // una solicitud ya cubierta por esta corrida
                _progreso.value = ProgresoSync(0, 0, false) // hay subida corriendo, conteo inicial
                val resultado = try {
                    correr { hechas, pendientes -> _progreso.value = ProgresoSync(hechas, pendientes, false) }
                } catch (e: CancellationException) {
                    // Rethrown so cancellation ends the loop instead of counting as a failed run
                    // and retrying.
                    throw e
                } catch (e: Exception) {
                    log.log(Level.SEVERE, "$nombre: fallo inesperado al subir", e)
                    ResultadoSubida(reintentar = true)
                }
                // Runs on the IO dispatcher. If it throws, the loop ends, and the finally block
                // resets progress.
                alTerminarCorrida(resultado)

                if (!resultado.reintentar) {
                    intento = 0
                    // ¿Hubo una petición durante la corrida? Hay que seguir. Se mira
                    // y se suelta el Job bajo el mismo lock que `encolar()`, para no
                    // perder una petición que llegue justo al terminar.
                    val seguir = synchronized(lock) {
                        // Checked under the same lock that encolar() holds. Either the request is
                        // seen here, or encolar() finds the job still active and sends one.
                        val hipRecarga = despertar.tryReceive().isSuccess
                        if (!hipRecarga) {
                            _progreso.value = null
                            job = null
                            soltado = true
                        }
                        hipRecarga
                    }
                    if (!seguir) return
                } else {
                    // The wait doubles per attempt from the initial value: 30 s, 60 s, 120 s, 240
                    // s, then capped at 5 min. The shift is capped at 20 so it can't overflow Int.
                    intento++
                    val espera = minOf(
                        backoffInicial * (1 shl minOf(intento - 1, 20)),
                        backoffMaximo,
                    )
                    log.info("$nombre: se reintenta en $espera (intento $intento)")
                    _progreso.value = ProgresoSync(0, 0, true) // esperando el reintento
                    // Espera el backoff, pero una petición de subida manual
                    // corta la espera y se corre de inmediato.
                    withTimeoutOrNull(espera) { despertar.receive() }
                }
            }
        } finally {
            // Si el Job se soltó bajo el lock, el estado idle ya se puso allí (y otra
            // corrida pudo haber empezado); si no (error o cancelación), no hay subida
            // corriendo: la UI vuelve al estado idle.
            if (!soltado) _progreso.value = null
        }
    }
}
