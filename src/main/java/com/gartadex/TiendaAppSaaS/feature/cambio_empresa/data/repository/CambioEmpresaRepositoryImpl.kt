/*
 * Serves the domain repository's company list by running the API service's single list request
 * inside SafeApiCall; the class keeps no state beyond the injected service.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.api.CambioEmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response.MiEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.CambioEmpresaRepository

/**
 * Adapter from CambioEmpresaRepository onto CambioEmpresaApiService; failures are whatever
 * SafeApiCall raises (UnauthorizedException on 401, BackendException otherwise).
 */
class CambioEmpresaRepositoryImpl(
    private val api: CambioEmpresaApiService
) : CambioEmpresaRepository {

    /**
     * The string is the label handed to SafeApiCall, and the list comes back as the service
     * returns it, with no filtering or mapping here.
     */
    override suspend fun listarEmpresas(): List<MiEmpresaResponse> =
        SafeApiCall.executeGet("CambioEmpresa.listaEmpresas") { api.listaEmpresas() }
}
