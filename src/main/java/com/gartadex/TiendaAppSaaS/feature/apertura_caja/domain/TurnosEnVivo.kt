package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import kotlinx.coroutines.flow.Flow

/**
 * Feed en vivo de eventos de turno.
 */
interface TurnosEnVivo {
    /** Flow de eventos de turno. */
    fun escuchar(): Flow<EventoTurno>
}
