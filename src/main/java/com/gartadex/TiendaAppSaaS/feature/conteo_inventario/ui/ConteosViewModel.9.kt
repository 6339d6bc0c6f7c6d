package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    /** Confirma la anulación con el motivo escrito (obligatorio). */
    fun confirmarAnulacion() {
        val form = _uiState.value.anular ?: return
        // Ignores repeated taps while a request is in flight; isSubmitting is reset by onFailure
        // and onOcupado, and the form is dropped on success.
        if (form.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // A reason made only of spaces counts as empty and is rejected below.
        val motivo = form.motivo.trim()
        if (motivo.isEmpty()) {
            _uiState.update {
                it.copy(
                    anular = form.copy(motivoError = "Indica el motivo de la anulación"),
                )
            }
            return
        }
        // Una sola clave por intento; ante un fallo se conserva al reintentar
        // para que el backend deduplique si el primer envío sí se aplicó.
        val key = form.idempotencyKey ?: Uuid.random().toString()
        // The key is stored before the request so that a retry after onFailure, which keeps the
        // form, reuses it.
        _uiState.update {
            it.copy(anular = form.copy(error = null, isSubmitting = true, idempotencyKey = key))
        }

        ejecutarOperacion(
            true,
            tag = "anularConteo",
            request = { repository.anular(key, id, motivo) },
            onSuccess = {
                // Una anulación confirmada cierra el popup; el aviso va por el overlay global.
                _uiState.update {
                    // Dropping the form also drops its idempotency key, so the next cancellation
                    // starts with a fresh one.
                    it.copy(anular = null)
                }
                avisar(OverlayMessages.exitoOperacion("Conteo anulado"))
                cargarDetalle(id, conservar = true) // suelto: trae la versión ya anulada
                refresh() // suelto: refresca coherencia en la lista
            },
            onFailure = { e ->
                // Tope del plan alcanzado → el usuario comunica el límite.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo anular la revisión" }
                _uiState.update { it.copy(anular = it.anular?.copy(error = msg, isSubmitting = false)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onOcupado = {
                _uiState.update { it.copy(anular = it.anular?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
        )
    }

    /** Solo un conteo inicial en borrador, y cuando se puede cerrar, admite la siembra. */
    fun puedeSembrar(d: ConteoDetalleResponse): Boolean =
        puedeCerrar &&
                d.estado == "BORRADOR" &&
                d.tipo == "INICIAL"

    fun abrirSembrar() {
        val d = _uiState.value.detalle ?: return
        // Requiere ítems y que ese mismo conteo no se esté verificando.
        if (!puedeSembrar(d) || d.items.isNullOrEmpty() || _uiState.value.siembra.verificandoId == d.id) return
        // Clears any earlier result so the confirmation does not show it.
        _uiState.update { it.copy(siembra = it.siembra.copy(pedirConfirmacion = true, resultado = null)) }

    }

    fun cerrarSembrar() {
        // The popup stays open while seeding runs, so it is not closed halfway through.
        if (_uiState.value.siembra.isSembrando) return
        _uiState.update { it.copy(siembra = it.siembra.copy(pedirConfirmacion = false)) }
    }
}
