package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarConteo() {
        val dialog = _uiState.value.confirmar ?: return
        // Blocks a second submit while one is in flight.
        if (dialog.isConfirmando || !puedeCerrar) return
        val id = _uiState.value.selectedId ?: return
        // Idempotency key for the confirm request
        val idempotency = Uuid.random().toString()
        _uiState.update {
            it.copy(
                confirmar = ConfirmarConteoState(isConfirmando = true, error = null),
            )
        }
        ejecutarOperacion(
            showLoading = true,
            key = "confirmarConteo",
            operation = { repository.confirmar(idempotency, id) },
            onSuccess = { det ->
                _uiState.update {
                    it.copy(
                        confirmar = null,
                        detalle = if (it.selectedId == id) det else it.detalle,
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Revisión confirmada y ajustes aplicados"))
                refresh()
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo confirmar la revisión" }
                _uiState.update {
                    // If the dialog was closed meanwhile, it stays closed.
                    it.copy(
                        confirmar = it.confirmar?.copy(isConfirmando = false, error = msg),
                    )
                }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update {
                    it.copy(confirmar = it.confirmar?.copy(isConfirmando = false))
                }
                avisarOcupado()
            },
        )
    }

    fun abrirAnular() {
        val detalle = _uiState.value.detalle ?: return
        // An already annulled conteo cannot be reopened for annulment.
        if (!puedeAnular || detalle.estado == "ANULADO") return
        _uiState.update { it.copy(anular = AnularConteoState()) }
    }

    fun cerrarAnular() {
        // Closing is refused mid-submit.
        val submitting = _uiState.value.anular?.isSubmitting == true
        if (submitting) return
        _uiState.update { it.copy(anular = null) }
    }

    fun updateMotivoAnulacion(motivo: String) {
        _uiState.update {
            // The reason is capped at 255 characters. This stays a no-op when the dialog is
            // closed, and the arguments passed as null are reset on every keystroke.
            it.copy(anular = it.anular?.let { a -> a.copy(motivo.take(255), null, null, a.isSubmitting, null) })
        }
    }
}
