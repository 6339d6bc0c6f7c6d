package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import kotlinx.coroutines.flow.update

/**
 * Cancela la confirmación de sesión única: revierte el alta local de una sesión nueva y limpia el estado.
 */
internal class CancelarEntradaSesionUnica(
    private val model: CambioEmpresaViewModel,
    private val pendiente: ConfirmarSesionUnica,
) {
    suspend fun run() {
        // Only a session added for this confirmation is rolled back; a session that already
        // existed is kept.
        if (pendiente.sesionNueva) {
            // Read before removal so the revocation still receives the stored session.
            val guardada = model.preferences.sesion(pendiente.usuarioEmpresaId)
            if (guardada != null) {
                model.preferences.quitarSesion(guardada.usuarioEmpresaId)
                model.authRepository.revocarSesionesRetiradas(listOf(guardada))
            }
        }
        model._uiState.update {
            it.copy(
                confirmarSesionUnica = null,
                empresaElegidaId = null,
            )
        }
    }
}
