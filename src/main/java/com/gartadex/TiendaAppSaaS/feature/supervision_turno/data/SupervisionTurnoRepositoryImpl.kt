/*
 * Implements the domain repository by passing each supervision fetch for a till opening to the API
 * service, wrapped in SafeApiCall.executeGet under the fixed label "SupervisionTurno.obtener".
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.data

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.SupervisionTurnoRepository

class SupervisionTurnoRepositoryImpl(
    private val api: SupervisionTurnoApiService
) : SupervisionTurnoRepository {

    override suspend fun obtener(aperturaId: Long): SupervisionTurnoResponse =
        SafeApiCall.executeGet("SupervisionTurno.obtener") { api.obtener(aperturaId) }
}
