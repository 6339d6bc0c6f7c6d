/*
 * Implements the money-source repository by forwarding each operation to the injected API service
 * inside a SafeApiCall wrapper with its own label. Reads (detail, active list, inactive list) go
 * through executeGet, while writes (create, update, activate, deactivate) go through execute. The
 * only state is the api reference, so calls need no particular order.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.api.FuenteDineroApiService
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository

/**
 * Implementación del repositorio de Fuentes de Dinero.
 */
class FuenteDineroRepositoryImpl(
    private val api: FuenteDineroApiService
) : FuenteDineroRepository {

    /**
     * The idempotency key is passed to the API unchanged, and the Long the API call yields becomes
     * this method's result through execute.
     */
    override suspend fun crearFuente(
        idempotencyKey: String,
        request: CrearFuenteDineroRequest
    ): Long = SafeApiCall.execute("FuentesDinero.crear") {
        api.crearFuente(idempotencyKey, request)
    }

    override suspend fun actualizarFuente(
        id: Long,
        request: ActualizarFuenteDineroRequest
    ) {
        // Block body, so whatever execute yields is discarded and the method returns Unit.
        SafeApiCall.execute("FuentesDinero.actualizar") {
            api.actualizarFuente(id, request)
        }
    }

    override suspend fun obtenerPorId(id: Long): FuenteDineroResponse =
        SafeApiCall.executeGet("FuentesDinero.detalle") {
            api.obtenerPorId(id)
        }

    override suspend fun listarActivas(): List<FuenteDineroComboResponse> =
        SafeApiCall.executeGet("FuentesDinero.activas") {
            api.listarActivas()
        }

    /**
     * Active and inactive lists come from separate endpoints with separate labels, not from one
     * filtered call.
     */
    override suspend fun listarInactivas(): List<FuenteDineroComboResponse> =
        SafeApiCall.executeGet("FuentesDinero.inactivas") {
            api.listarInactivas()
        }

    /**
     * Activation and deactivation take only the id and ignore execute's result.
     */
    override suspend fun activar(id: Long) {
        SafeApiCall.execute("FuentesDinero.activar") {
            api.activar(id)
        }
    }

    override suspend fun desactivar(id: Long) {
        SafeApiCall.execute("FuentesDinero.desactivar") {
            api.desactivar(id)
        }
    }
}
