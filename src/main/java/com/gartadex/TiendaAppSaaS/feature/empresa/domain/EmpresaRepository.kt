/*
 * Declares suspending operations that fetch and update the company profile and upload two kinds of
 * company image as byte arrays, so callers need a coroutine.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.domain

import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request.ActualizarEmpresaRequest
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse

interface EmpresaRepository {
    suspend fun obtenerPerfil(): EmpresaPerfilResponse
    suspend fun actualizarPerfil(request: ActualizarEmpresaRequest)
    suspend fun subirLogo(webp: ByteArray)
    suspend fun subirImagen(webp: ByteArray)
}
