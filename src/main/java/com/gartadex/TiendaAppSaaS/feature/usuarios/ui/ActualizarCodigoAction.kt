/*
 * Updates one physical credential's track code through the repository when the action is invoked
 * as a suspending call.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

internal class ActualizarCodigoAction(
    private val repo: CredencialFisicaRepository,
    private val cred: CredencialFisicaListResponse,
    private val codigo: String,
) {
    suspend operator fun invoke() {
        // The credential is addressed by cred.id, and the request is built with codigoTrackId as
        // its only argument.
        repo.actualizarCredencial(
            cred.id,
            ActualizarCredencialRequest(codigoTrackId = codigo),
        )
    }
}
