/*
 * Implements the profile repository by forwarding each operation to a single PerfilApiService call
 * wrapped in SafeApiCall. Methods that return data go through executeGet and hand back the API's
 * response type. Methods that change state go through execute and return Unit. Each wrapper gets
 * its own label string starting with "Perfil.". The class holds no state besides the injected api.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.api.PerfilApiService
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.ActualizarDatosPersonalesRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarCodigoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarContrasenaRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.MiCredencialResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository

/**
 * Every method is a single expression, so any request object is built inline inside the wrapped
 * lambda just before the API call.
 */
class PerfilRepositoryImpl(
    private val api: PerfilApiService
) : PerfilRepository {

    override suspend fun obtenerPerfil(): PerfilResponse =
        SafeApiCall.executeGet("Perfil.obtener") { api.obtenerPerfil() }

    override suspend fun actualizarDatosPersonales(request: ActualizarDatosPersonalesRequest): Unit =
        SafeApiCall.execute("Perfil.datosPersonales") { api.actualizarDatosPersonales(request) }

    override suspend fun subirFotoPerfil(webp: ByteArray): Unit =
        SafeApiCall.execute("Perfil.foto") { api.subirFotoPerfil(webp) }

    override suspend fun cambiarContrasena(actual: String, nueva: String): Unit =
        SafeApiCall.execute("Perfil.contrasena") {
            api.cambiarContrasena(CambiarContrasenaRequest(actual, nueva))
        }

    override suspend fun obtenerMiCredencial(): MiCredencialResponse =
        SafeApiCall.executeGet("Perfil.credencial") { api.obtenerMiCredencial() }

    override suspend fun cambiarCodigoCredencial(codigo: String): Unit =
        SafeApiCall.execute("Perfil.codigoCredencial") {
            api.cambiarCodigoCredencial(CambiarCodigoCredencialRequest(codigo))
        }

    override suspend fun obtenerSesionesActivas(): List<SesionActivaResponse> =
        SafeApiCall.executeGet("Perfil.sesionesActivas") { api.obtenerSesionesActivas() }

    override suspend fun obtenerHistorialSesiones(): List<SesionHistorialResponse> =
        SafeApiCall.executeGet("Perfil.historialSesiones") { api.obtenerHistorialSesiones() }

    override suspend fun cerrarSesion(sessionUuid: String): Unit =
        SafeApiCall.execute("Perfil.cerrarSesion") { api.cerrarSesion(sessionUuid) }

    override suspend fun cerrarTodasLasSesiones(): Unit =
        SafeApiCall.execute("Perfil.cerrarTodas") { api.cerrarTodasLasSesiones() }
}
