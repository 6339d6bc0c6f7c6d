/*
 * Suspending contract returning the SupervisionTurnoResponse for a given aperturaId;
 * implementations decide the source.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse

interface SupervisionTurnoRepository {
    suspend fun obtener(aperturaId: Long): SupervisionTurnoResponse
}
