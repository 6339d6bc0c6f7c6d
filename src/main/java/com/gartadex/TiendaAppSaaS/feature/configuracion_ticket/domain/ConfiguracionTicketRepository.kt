/*
 * Contract for reading and updating the ticket print configuration. The screen's model calls
 * invalidar immediately before obtener on each reload, and uses the response from actualizar as
 * the saved state.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request.ActualizarConfiguracionTicketRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse

interface ConfiguracionTicketRepository {
    suspend fun obtener(): ConfiguracionTicketResponse
    suspend fun actualizar(request: ActualizarConfiguracionTicketRequest): ConfiguracionTicketResponse
    fun invalidar()
}
