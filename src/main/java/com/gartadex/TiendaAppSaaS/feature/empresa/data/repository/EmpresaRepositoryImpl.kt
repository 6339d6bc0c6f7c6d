/*
 * Implements the company repository by passing each call to the API service inside SafeApiCall,
 * each with its own label. The profile read goes through executeGet and returns the response,
 * while the update and both uploads go through execute and return nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.api.EmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request.ActualizarEmpresaRequest
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.feature.empresa.domain.EmpresaRepository

/**
 * Envoltura mínima sobre [EmpresaApiService]: cada llamada se delega en [SafeApiCall]
 * con una etiqueta propia.
 */
class EmpresaRepositoryImpl(private val api: EmpresaApiService) : EmpresaRepository {
    /**
     * The label passed to SafeApiCall differs per method, so each call can be told apart.
     */
    override suspend fun obtenerPerfil(): EmpresaPerfilResponse =
        SafeApiCall.executeGet("obtenerEmpresaPerfil") { api.obtenerPerfil() }

    override suspend fun actualizarPerfil(request: ActualizarEmpresaRequest) {
        SafeApiCall.execute("actualizarEmpresaPerfil") { api.actualizarPerfil(request) }
    }

    /**
     * The bytes go to the API as given, with no encoding or size check here.
     */
    override suspend fun subirLogo(webp: ByteArray) {
        SafeApiCall.execute("subirEmpresaLogo") { api.subirLogo(webp) }
    }

    override suspend fun subirImagen(webp: ByteArray) {
        SafeApiCall.execute("subirEmpresaImagen") { api.subirImagen(webp) }
    }
}
