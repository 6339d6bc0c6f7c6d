package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Evento "la sesión terminó". Funciona como latch: `disparar` sólo registra el motivo
 * si no hay uno pendiente (`compareAndSet(null, …)`), así que se conserva el primero
 * hasta que se llame a `reiniciar`.
 */
class SesionFinalizada {
    /** Motivo de la terminación; código y mensaje pueden ser nulos. */
    data class Motivo(val codigo: String?, val mensaje: String?)

    private val _estado = MutableStateFlow<Motivo?>(null)

    /** Motivo pendiente, o `null` si no hay ninguno. */
    val estado: StateFlow<Motivo?> = _estado.asStateFlow()

    fun disparar(codigo: String?, mensaje: String?) {
        /**
         * compareAndSet succeeds only while the state is null, so later calls before reiniciar are
         * ignored and the first reason is kept.
         */
        _estado.compareAndSet(null, Motivo(codigo, mensaje))
    }

    /** Rearma el latch para aceptar un nuevo motivo. */
    internal fun reiniciar() {
        // After this, the next disparar records its reason again.
        _estado.value = null
    }
}
