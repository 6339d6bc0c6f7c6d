/*
 * Sets a physical credential back to the ACTIVA state by passing only its id to the repository's
 * cambiarEstado; the view model's reactivarCredencial runs it inside its operation wrapper.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository

/**
 * Reactiva una credencial física cambiando su estado a ACTIVA.
 */
suspend fun reactivarCredencial(repo: CredencialFisicaRepository, cred: CredencialFisicaListResponse) {
    repo.cambiarEstado(
        cred.id,
        CambiarEstadoCredencialRequest("ACTIVA")
    )
}
