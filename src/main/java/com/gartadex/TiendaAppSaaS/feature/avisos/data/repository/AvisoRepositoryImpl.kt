package com.gartadex.TiendaAppSaaS.feature.avisos.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.api.AvisoApiService
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.ActualizarAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.AvisoRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.toDomain

class AvisoRepositoryImpl(private val api: AvisoApiService) : AvisoRepository {

    override suspend fun listar(): List<Aviso> {
        // Listing alone goes through executeGet instead of execute, and each returned element is
        // mapped to an Aviso in turn.
        return SafeApiCall.executeGet("listarAvisos") { api.listar() }.map { it.toDomain() }
    }

    override suspend fun crear(idempotencyKey: String, request: CrearAvisoRequest): Aviso {
        // The caller's idempotency key is passed to the API unchanged, alongside the request.
        return SafeApiCall.execute("crearAviso") { api.crear(idempotencyKey, request) }.toDomain()
    }

    override suspend fun actualizar(id: Long, request: ActualizarAvisoRequest): Aviso {
        return SafeApiCall.execute("actualizarAviso") { api.actualizar(id, request) }.toDomain()
    }

    /**
     * This method and eliminar return Unit, so whatever execute yields is discarded.
     */
    override suspend fun realizar(id: Long) {
        SafeApiCall.execute("realizarAviso") { api.realizar(id) }
    }

    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute("eliminarAviso") { api.eliminar(id) }
    }
}
