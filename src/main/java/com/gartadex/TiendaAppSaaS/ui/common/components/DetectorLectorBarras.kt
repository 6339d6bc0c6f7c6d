package com.gartadex.TiendaAppSaaS.ui.common.components

import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Pausa máxima entre cambios de texto para considerarlos parte de la misma ráfaga
 * (escaneo rápido frente a escritura humana).
 */
const val INTERVALO_MAX_TECLEO_MS = 120L

/**
 * Burst timing comes only from reloj, so a controllable TimeSource can drive it.
 */
class DetectorLectorBarras(private val reloj: TimeSource) {
    private var ancla = ""
    private var inicio: TimeMark? = null
    private var ultima: TimeMark? = null
    private var inicioMs = 0L
    private var ultimaMs = 0L
    private var ultimoTexto: String? = null

    /**
     * With no recorded change the pause is infinite, so no burst is active.
     */
    private fun pausaMs(): Long = ultima?.elapsedNow()?.inWholeMilliseconds ?: Long.MAX_VALUE
    private fun enRafaga(): Boolean = ultimoTexto != null && pausaMs() <= INTERVALO_MAX_TECLEO_MS

    /**
     * El texto del campo para el [estado] reportado: durante una ráfaga, el último texto
     * registrado; fuera de ella, [estado].
     */
    fun textoActual(estado: String): String = if (enRafaga()) ultimoTexto ?: estado else estado

    /** Registra un cambio de texto de [anterior] a [nuevo]. */
    fun registrar(anterior: String, nuevo: String) {
        val ahora = reloj.markNow()
        // Within a burst, the last recorded text stands in for anterior as the starting point.
        val previo = textoActual(anterior)
        // A first change, or a pause over 120 ms, opens a new burst anchored at the text before
        // it.
        if (inicio == null || pausaMs() > INTERVALO_MAX_TECLEO_MS) {
            ancla = previo
            inicio = ahora
            inicioMs = 0L
        }
        // inicioMs stays 0, so ultimaMs is the time since the burst started: a last change 90 ms
        // after the first gives 90.
        ultimaMs = inicio?.elapsedNow()?.inWholeMilliseconds ?: 0L
        ultima = ahora
        ultimoTexto = nuevo
        // Texto más corto que el ancla: es un borrado, no un escaneo; se descarta la ráfaga.
        if (nuevo.length < ancla.length) reiniciar()
    }

    /**
     * Código agregado por un escáner, o null si no hay ráfaga o el texto agregado no
     * parece un escaneo.
     */
    fun codigoEscaneado(texto: String): String? {
        // Without an open burst there is nothing to report.
        inicio ?: return null
        val ultimo = ultimoTexto ?: texto
        val nuevos = sufijoAgregado(ultimo, ancla)
        // A single added character gets no measurable duration.
        val burstMs = if (nuevos.length > 1) ultimaMs - inicioMs else Long.MAX_VALUE
        return nuevos.takeIf { esBurstDeScanner(nuevos, burstMs) }
    }

    /** Cierra la ráfaga y limpia el rastro para que el siguiente escaneo arranque limpio. */
    fun reiniciar() {
        ancla = ""
        inicio = null
        ultima = null
        ultimoTexto = null
    }
}
