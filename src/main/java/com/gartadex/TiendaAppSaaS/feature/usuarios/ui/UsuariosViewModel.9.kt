package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val credencialRepository: CredencialFisicaRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    // ========== ELIMINAR ==========

    fun confirmarEliminarCredencial() {
        // Without a repository or a selected credential, nothing happens.
        val repo = credencialRepository ?: return
        val cred = _uiState.value.credencialActiva ?: return
        // Ignores repeat taps while a deletion is in flight. The flag is cleared in finally after
        // both success and error.
        if (_uiState.value.isSubmittingCredencial) return

        _uiState.update { it.copy(isSubmittingCredencial = true) }
        ejecutarOperacion(
            isSubmitting = true,
            tag = "eliminarCredencial",
            onSuccess = {
                _uiState.update { current ->
                    current.copy(mostrarConfirmEliminarCredencial = false)
                }
                avisar(OverlayMessages.exitoOperacion("Credencial eliminada"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo eliminar la credencial." }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            finally = { _uiState.update { it.copy(isSubmittingCredencial = false) } }
        ) {
            // Deletion is carried out as a deactivation by id. On success the credential is
            // reloaded.
            repo.desactivarCredencial(cred.id)
        }
    }

    // ========== Ordenar credenciales ==========

    private fun credencialesVigentes(lista: List<CredencialFisicaListResponse>): List<CredencialFisicaListResponse> =
        lista.filter { it.estado == "ACTIVA" || it.estado == "SUSPENDIDA" }

    // Prefers an active credential; otherwise the most recent suspended one.
    private fun credencialVigente(lista: List<CredencialFisicaListResponse>): CredencialFisicaListResponse? {
        // Any state other than ACTIVA or SUSPENDIDA is skipped, so an empty list, or one with only
        // other states, yields null.
        val vigentes = credencialesVigentes(lista)
        // Among several ACTIVA entries list order decides, so the first wins. Suspended ones with
        // equal emission dates fall back to the higher id.
        return vigentes.firstOrNull { it.estado == "ACTIVA" }
            ?: vigentes
                .filter { it.estado == "SUSPENDIDA" }
                .sortedWith(
                    compareByDescending<CredencialFisicaListResponse> { it.fechaEmision }
                        .thenByDescending { it.id }
                )
                .firstOrNull()
    }
}
