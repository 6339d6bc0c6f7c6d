package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // Límite del plan: además del aviso se muestra la ventana de error.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        // A blank backend message falls back to the caller's default text.
        val mensaje = e.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(errorGuardado = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun abrirEditar() {
        val id = _uiState.value.selectedId ?: return
        if (!puedeEditar || bloqueadoPorEnvio()) return
        // Clears the previous detail and form before loading, so a loan opened earlier never shows
        // while this one loads; cargandoEdicion stays true until onFinally runs on success or
        // error.
        _uiState.update {
            it.copy(
                panelMode = PrestamoPanelMode.EDITAR,
                errorGuardado = null,
                detalleEdicion = null,
                editForm = PrestamoEditFormState(),
                cargandoEdicion = true,
                errorEdicion = null
            )
        }
        // Carga el detalle del préstamo y lo vuelca en el formulario de edición.
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "prestamoParaEditar",
            onSuccess = { detalle ->
                _uiState.update {
                    it.copy(
                        detalleEdicion = detalle,
                        editForm = detalle.toEditFormState()
                    )
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    it.copy(errorEdicion = e.mensaje.ifBlank { "No se pudo cargar el préstamo" })
                }
            },
            onFinally = {
                _uiState.update { it.copy(cargandoEdicion = false) }
            }
        ) {
            // Uses the id read when the panel opened, even if the selection changes during the
            // load.
            repository.obtenerPorId(id)
        }
    }

    fun reintentarEdicion() {
        // Reopening runs the full reset again, so any edits already typed into the form are
        // discarded.
        abrirEditar()
    }

    fun updateEditForm(transform: (PrestamoEditFormState) -> PrestamoEditFormState) {
        // Any change to the form clears the last save error.
        _uiState.update {
            it.copy(
                errorGuardado = null,
                editForm = transform(it.editForm)
            )
        }
    }
}
