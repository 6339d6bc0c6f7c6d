/*
 * Deletes one physical credential by passing its id to the repository when invoked; the call
 * suspends, and any exception it throws reaches the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

internal class EliminarCredencialAction(
    private val repo: CredencialFisicaRepository,
    private val cred: CredencialFisicaListResponse,
) {
    suspend operator fun invoke() {
        repo.eliminarCredencial(cred.id)
    }
}
