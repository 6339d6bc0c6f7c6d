package com.gartadex.TiendaAppSaaS.feature.general_stream.domain

import kotlinx.coroutines.flow.Flow

/**
 * Stream de eventos del canal GENERAL.
 */
interface GeneralEnVivo {
    /**
     * EventoGeneral is sealed, so collectors can match every emitted event exhaustively.
     */
    fun escuchar(): Flow<EventoGeneral>
}
