package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

private suspend fun AuthRepositoryImpl.retirarSesionIndividualActiva(
    sesionId: Long?
) {
    // Delegates to retirar; a null sesionId is passed through unchanged.
    retirar(sesionId)
}
