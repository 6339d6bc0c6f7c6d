/*
 * Declares the suspend operations of the profile feature: reading and editing personal data, photo
 * and password, the credential code, and active and past sessions; callers must run them from a
 * coroutine.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.domain

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.ActualizarDatosPersonalesRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.MiCredencialResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse

interface PerfilRepository {
    suspend fun obtenerPerfil(): PerfilResponse
    suspend fun actualizarDatosPersonales(request: ActualizarDatosPersonalesRequest)
    /**
     * Takes already-encoded image bytes only, with no file name or type passed alongside.
     */
    suspend fun subirFotoPerfil(webp: ByteArray)
    suspend fun cambiarContrasena(actual: String, nueva: String)

    suspend fun obtenerMiCredencial(): MiCredencialResponse
    suspend fun cambiarCodigoCredencial(codigo: String)
    /**
     * Active sessions and session history come from two separate calls with distinct response
     * types.
     */
    suspend fun obtenerSesionesActivas(): List<SesionActivaResponse>
    suspend fun obtenerHistorialSesiones(): List<SesionHistorialResponse>
    suspend fun cerrarSesion(sessionUuid: String)
    suspend fun cerrarTodasLasSesiones()
}
