package com.gartadex.TiendaAppSaaS.feature.auth.domain

import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesiones
import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.session.StoredSession
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.ForgotPasswordRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import kotlinx.coroutines.flow.StateFlow

/**
 * Session state is exposed through StateFlows, so a new collector immediately receives the current
 * value. Any suspend operation below may change these flows.
 */
interface AuthRepository {
    /**
     * Null is a possible value here, so collectors must handle a missing session.
     */
    val sesion: StateFlow<StoredSession?>

    /** Las sesiones guardadas en este equipo. */
    val almacen: StateFlow<AlmacenSesiones?>

    /** Motivo por el que terminó la sesión. */
    val sesionFinalizada: StateFlow<SesionFinalizada.Motivo?>

    suspend fun login(request: LoginRequest, remember: Boolean): LoginTokenResponse
    suspend fun clearSession()
    suspend fun isSessionActive(): Boolean
    suspend fun logout()
    suspend fun forgotPassword(request: ForgotPasswordRequest)

    /** Revoca solo la sesión actual. */
    suspend fun cerrarSesionIndividual(): ResultadoCierreSesion

    /** Revoca todas las sesiones que este equipo tiene guardadas. */
    suspend fun cerrarTodasLasSesionesDispositivo(): ResultadoCierreSesion

    /**
     * The result is nullable. Callers must handle null as a separate case, not only true and
     * false.
     */
    suspend fun entrarALaUnicaSesionRestante(): Boolean?

    /** Entra a una sesión que este equipo ya tiene guardada. */
    suspend fun entrarASesionGuardada(usuarioEmpresaId: Long): ResultadoEntradaSesion

    /** El correo con el que este equipo recuerda una cuenta. */
    fun correoDelAlmacen(): String?

    /** Prepara la sesión de una empresa a partir de las credenciales dadas. */
    suspend fun prepararSesionEmpresa(request: LoginRequest): SesionGuardada

    /** Revoca las sesiones guardadas indicadas. */
    fun revocarSesionesRetiradas(sesiones: List<SesionGuardada>)
}
