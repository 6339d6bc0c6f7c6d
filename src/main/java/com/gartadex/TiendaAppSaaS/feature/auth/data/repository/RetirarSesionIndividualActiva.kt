package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

private suspend fun AuthRepositoryImpl.retirarSesionIndividualActiva(
    sesionId: Long?
) {
    // Delegates to cerrarSesionIndividualRetirar; a null sesionId is passed through unchanged.
    cerrarSesionIndividualRetirar(sesionId)
}
