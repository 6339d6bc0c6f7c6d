/*
 * Keeps the ticket configuration in memory, keyed by the session's company id, and runs reads and
 * updates one at a time under a single mutex. obtener returns the cached entry when its key
 * matches the current company; otherwise it fetches from the API and stores the result. actualizar
 * stores the server's reply to an update. invalidar runs outside the mutex, so a generation
 * counter lets an in-flight fetch detect that it was invalidated.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.api.ConfiguracionTicketApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request.ActualizarConfiguracionTicketRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

class ConfiguracionTicketRepositoryImpl(
    private val sessionManager: SessionManager,
    private val api: ConfiguracionTicketApiService
) : ConfiguracionTicketRepository {

    private val mutex = Mutex()
    @Volatile
    private var cache: Pair<Long, ConfiguracionTicketResponse>? = null
    private val generacion = AtomicLong(0L)

    override suspend fun obtener(): ConfiguracionTicketResponse = mutex.withLock {
        // A missing session user maps to the key -1.
        val empresaId = sessionManager.userInfo.value?.empresaId ?: -1L
        val cached = cache
        if (cached != null && cached.first == empresaId) return cached.second

        val gen = generacion.get()
        val response = SafeApiCall.executeGet("ConfiguracionTicket.obtener") {
            api.obtener()
        }
        cache = Pair(empresaId, response)
        // If invalidar ran while the fetch was suspended, the counter no longer matches, so the
        // new entry is dropped, but the response is still returned.
        if (generacion.get() != gen) cache = null
        response
    }

    override fun invalidar() {
        generacion.incrementAndGet()
        cache = null
    }

    override suspend fun actualizar(
        request: ActualizarConfiguracionTicketRequest
    ): ConfiguracionTicketResponse = mutex.withLock {
        val empresaId = sessionManager.userInfo.value?.empresaId ?: -1L
        val response = SafeApiCall.execute("ConfiguracionTicket.actualizar") {
            api.actualizar(request)
        }
        // Actualiza cache en memoria con la respuesta fresca
        cache = Pair(empresaId, response)
        response
    }
}
