/*
 * Changes the state of one physical credential in a single suspending repository call, sending the
 * dialog's target state together with the given reason.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

internal class CambiarEstadoCredencialAction(
    private val repo: CredencialFisicaRepository,
    private val cred: CredencialFisicaListResponse,
    private val dialog: EstadoCredencialDialogState,
    private val motivo: String,
) {
    suspend operator fun invoke() {
        // dialog.target is read when invoke runs, not when the action is constructed.
        repo.cambiarEstado(
            cred.id,
            CambiarEstadoCredencialRequest(dialog.target, motivo),
        )
    }
}
