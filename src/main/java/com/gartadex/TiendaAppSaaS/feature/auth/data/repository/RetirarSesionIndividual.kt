/*
 * Forwards sesionId, which may be null, to retirar without checks.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

private suspend fun AuthRepositoryImpl.retirarSesionIndividual(
    sesionId: Long?
) {
    retirar(sesionId)
}
