package com.gartadex.TiendaAppSaaS.feature.pos.domain

import kotlinx.coroutines.flow.Flow

/**
 * Fuente de eventos de la caja en vivo. Expone solo un Flow de eventos de
 * dominio, sin detalles de la implementación que los produce.
 */
interface CajaEnVivo {
    /**
     * Connection, closing and failures also arrive as EventoCaja values, not only changes.
     */
    fun escuchar(): Flow<EventoCaja>
}
