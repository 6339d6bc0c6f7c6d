/*
 * Serves company document info from a single-entry cache tagged with the session's empresaId,
 * calling the API only on a miss. The mutex serializes lookups and fetches, and a generation
 * counter lets invalidar, which takes no lock, discard a fetch still in flight.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.api.InfoDocumentoEmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

/**
 * Caché in-memory keyed por empresaId; se vacía con [invalidar].
 */
class InfoDocumentoEmpresaRepositoryImpl(
    private val sessionManager: SessionManager,
    private val api: InfoDocumentoEmpresaApiService,
) : InfoDocumentoEmpresaRepository {

    private val mutex = Mutex()
    @Volatile
    private var cache: Pair<Long, InfoDocumentoEmpresaResponse>? = null
    private val generacion = AtomicLong(0L)

    override suspend fun obtener(): InfoDocumentoEmpresaResponse = mutex.withLock {
        // With no user info the key becomes -1, so that result is cached under -1.
        val empresaId = sessionManager.userInfo.value?.empresaId ?: -1L
        cache?.takeIf { it.first == empresaId }?.let { return it.second }
        val gen = generacion.get()
        val r = SafeApiCall.executeGet("InfoDocumento.obtener") { api.obtener() }
        cache = empresaId to r
        // If invalidar ran during the fetch, the counter moved, so this result is returned but not
        // kept.
        if (generacion.get() != gen) cache = null
        r
    }

    override fun invalidar() {
        generacion.incrementAndGet()
        cache = null
    }
}
