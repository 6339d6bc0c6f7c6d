package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CombosViewModel(
private val repository: ComboRepository
) : BaseViewModel() {

private val _uiState = MutableStateFlow(CombosUiState())

// Ticket de la carga de historial vigente: cada carga nueva lo incrementa, así
// una respuesta tardía de una carga anterior ya no coincide y se descarta.
private var historialGeneracion: Int = 0

// Generación del editor: abrir "Nuevo combo" o cerrar el editor la incrementa.
private var edicionGeneracion: Int = 0

    private fun cargarHistorial(comboId: Long) {
        val ticket = ++historialGeneracion
        _uiState.update {
            // Si el historial mostrado ya es del mismo combo se conserva hasta que
            // llegue la respuesta nueva; si es de otro (o no hay), se vacía.
            val mismoCombo = it.historialComboId == comboId
            it.copy(
                historial = if (mismoCombo) it.historial else emptyList(),
                historialComboId = if (mismoCombo) comboId else null,
                historialLoading = true,
                historialError = null
            )
        }
        // All three callbacks compare the ticket, so a reply from an older load changes nothing,
        // not even the loading flag, which now belongs to the newer load.
        ejecutarOperacion(
            operationName = "historialCombo",
            shouldApply = false,
            reportFailure = {
                if (ticket == historialGeneracion) {
                    _uiState.update { it.copy(historialLoading = false) }
                }
            },
            onSuccess = { historial ->
                if (ticket == historialGeneracion) {
                    _uiState.update {
                        // Tagging the list with comboId lets a later reload of the same combo keep
                        // showing it while loading.
                        it.copy(historial = historial, historialComboId = comboId, historialLoading = false)
                    }
                }
            },
            failurePolicy = { e: BackendException ->
                if (ticket == historialGeneracion) {
                    _uiState.update { it.copy(historialError = e.mensaje) }
                }
            },
            block = { repository.listarHistorial(comboId) }
        )
    }

    // Solo abre el diálogo si hay combo cargado y la acción procede según su
    // estado y los permisos.
    fun abrirCambioEstado(cambio: CambioEstadoCombo) {
        val combo = _uiState.value.detalle ?: return
        val procede = when (cambio) {
            // Baja only applies when estado is true and reactivar only when it is false, each
            // gated by its own permission.
            CambioEstadoCombo.BAJA -> combo.estado && puedeEliminar
            CambioEstadoCombo.REACTIVAR -> !combo.estado && puedeEditar
        }
        if (procede) {
            _uiState.update { it.copy(cambioEstado = cambio) }
        }
    }

    fun cerrarCambioEstado() {
        // No se cierra el diálogo mientras el cambio de estado está en curso.
        if (_uiState.value.isSubmittingEstado) return
        _uiState.update { it.copy(cambioEstado = null) }
    }

    fun confirmarCambioEstado() {
        val s = _uiState.value
        val cambio = s.cambioEstado ?: return
        val comboId = s.selectedId ?: return
        if (s.isSubmittingEstado) return
// The flag is set before the request starts, so a second confirm arrives at the check above and
// returns.
_uiState.update { it.copy(isSubmittingEstado = true) }
        ejecutarOperacion(
            operationName = if (cambio == CambioEstadoCombo.BAJA) "bajaCombo" else "reactivarCombo",
            shouldApply = true,
            // Muestra el mensaje del backend o, si viene vacío, uno según la acción.
            failurePolicy = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val detalle = e.mensaje.ifBlank {
                    if (cambio == CambioEstadoCombo.BAJA) "No se pudo dar de baja el combo"
                    else "No se pudo reactivar el combo"
                }
                avisar(OverlayMessages.errorOperacion(detalle))
            },
            reportFailure = {
                _uiState.update { it.copy(isSubmittingEstado = false) }
            },
            onSuccess = {
                _uiState.update {
                    // Bumping reloadKey (for example 3 to 4) gives observers a new value after the
                    // state change.
                    it.copy(cambioEstado = null, isSubmittingEstado = false, reloadKey = it.reloadKey + 1)
                }
                avisar(OverlayMessages.operacionExitosa(
                    if (cambio == CambioEstadoCombo.BAJA) "Combo dado de baja"
                    else "Combo reactivado"
                ))
            },
            block = {
                when (cambio) {
                    // comboId was read from selectedId at confirm time, so a selection change
                    // during the request does not redirect it.
                    CambioEstadoCombo.BAJA -> repository.desactivar(comboId)
                    CambioEstadoCombo.REACTIVAR -> repository.reactivar(comboId)
                }
            }
        )
    }

    // Actualiza solo el formulario, sin tocar el resto del estado del panel.
    private fun updateForm(transform: (ComboFormState) -> ComboFormState) {
        _uiState.update { it.copy(form = transform(it.form)) }
    }

    fun abrirCrear() {
        if (!puedeCrear) return
        edicionGeneracion++
        _uiState.update {
            // A fresh form discards any values left from a previous editor session.
            it.copy(panelMode = ComboPanelMode.EDITOR, form = ComboFormState())
        }
        cargarConfiguracion()
    }

    fun abrirEditar() {
        val id = _uiState.value.selectedId ?: return
        if (!puedeEditar) return
        // Carga la configuración y los datos del combo; el formulario queda en carga.
        _uiState.update {
            it.copy(
                panelMode = ComboPanelMode.EDITOR,
                form = ComboFormState(isEditing = true, comboId = id, isLoading = true)
            )
        }
        cargarConfiguracion()
        cargarEdicion(id)
    }

    fun reintentarEdicion() {
        val id = _uiState.value.form.comboId ?: return
        updateForm { it.copy(loadError = null, isLoading = true) }
        cargarEdicion(id)
    }

    fun cerrarEditor() {
        val s = _uiState.value
        // No se abandona el editor mientras un guardado está en curso.
        if (s.form.isSubmitting) return
        edicionGeneracion++
        val modo = if (s.form.isEditing && s.selectedId != null) {
            ComboPanelMode.DETALLE
        } else {
            ComboPanelMode.NONE
        }
// A pending confirmation is dropped so it does not outlive the editor.
_uiState.update { it.copy(panelMode = modo, confirmacion = null) }
    }
}
