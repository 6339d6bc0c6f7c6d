package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.sync.SincronizarConfiguracionesUseCase
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Refresca la sesión (forzado) y, si [configuraciones] no es null, sincroniza
 * las configuraciones. Devuelve el [LoginTokenResponse] refrescado y el resultado de
 * configuraciones. Falla si el refresh no pudo completarse o si todo tarda más de 30 s.
 */
suspend fun sincronizarConTimeout(
    refresh: RefreshAuthenticator,
    configuraciones: SincronizarConfiguracionesUseCase?
): Pair<LoginTokenResponse, SincronizarConfiguracionesUseCase.Resultado?> {
        // The 30 s limit covers both the refresh and the configuration sync; on expiry
        // withTimeoutOrNull yields null, which becomes the error below.
        return withTimeoutOrNull(30_000L) {
        // true forces the refresh; a null token aborts before configurations run.
        val nuevoToken = refresh.refrescarSesionCoordinado(true)
            ?: throw BackendException("No se pudo renovar la sesión.", 0)
        // When configuraciones is null, the second element is null.
        val datosSincronizados = configuraciones?.ejecutar()
        nuevoToken to datosSincronizados
    } ?: throw BackendException(
        "La sincronización tardó demasiado. Revisa tu conexión e intenta de nuevo.",
        0
    )
}
