package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

/** Eventos de la conexión de turno. */
sealed interface EventoTurno {
    /** Conexión establecida. */
    data object Conectado : EventoTurno
    /**
     * referenciaId may be null; handlers must not assume a referenced record.
     */
    data class Cambio(val tag: String, val referenciaId: Long?) : EventoTurno
    data object Cerrado : EventoTurno
    data class Error(val sinPermiso: Boolean) : EventoTurno
}
