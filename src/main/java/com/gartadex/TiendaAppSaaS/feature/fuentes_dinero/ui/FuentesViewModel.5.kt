package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.daysUntil

class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val ahora: () -> LocalDateTime
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // A plan-limit error also opens the error dialog, besides the inline error and the overlay
        // notice.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        // A blank backend message falls back to the caller's default text.
        val mensaje = e.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(isSubmitting = false, editorError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun pedirDesactivar(id: Long) {
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        // El nombre se toma de la lista o, si no está ahí, del detalle abierto.
        val nombre = _uiState.value.items.firstOrNull { it.id == id }?.nombre
            ?: _uiState.value.detalle?.takeIf { it.id == id }?.nombre
        _uiState.update {
            // If the id is in neither the list nor the open detail, the dialog shows an empty
            // name.
            it.copy(confirmarDesactivar = ConfirmarDesactivarState(id, nombre ?: ""))
        }
    }

    fun cerrarDesactivar() {
        // The dialog cannot be closed while a status change is running.
        if (_uiState.value.cambiandoEstadoId != null) return
        _uiState.update { it.copy(confirmarDesactivar = null) }
    }

    fun confirmarDesactivar() {
        val dialog = _uiState.value.confirmarDesactivar ?: return
        cambiarEstado(dialog.id, false)
    }

    fun activar(id: Long) {
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        cambiarEstado(id, true)
    }

    private fun cambiarEstado(id: Long, activar: Boolean) {
        // Checked again here because confirmarDesactivar reaches this without its own guard.
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        // Setting cambiandoEstadoId before the request blocks a second toggle, and closing the
        // dialog, until onFinally clears it. It also clears any earlier error in the dialog.
        _uiState.update {
            it.copy(
                cambiandoEstadoId = id,
                confirmarDesactivar = it.confirmarDesactivar?.copy(errorMessage = null)
            )
        }
        ejecutarOperacion(
            true,
            operacion = if (activar) "activarFuente" else "desactivarFuente",
            onSuccess = {
                _uiState.update { it.copy(cambiandoEstadoId = null, confirmarDesactivar = null) }
                avisar(if (activar) OverlayMessages.fuenteActivada() else OverlayMessages.fuenteDesactivada())
                cargar()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo actualizar la fuente." }
                // El diálogo de confirmación sigue abierto y muestra el error.
                _uiState.update {
                    it.copy(
                        cambiandoEstadoId = null,
                        confirmarDesactivar = it.confirmarDesactivar?.copy(errorMessage = mensaje)
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = {
                _uiState.update { it.copy(cambiandoEstadoId = null) }
            },
            block = {
                if (activar) repository.activar(id) else repository.desactivar(id)
            }
        )
    }

    fun abrirHistorial() {
        val s = _uiState.value
        if (s.selectedId == null || !puedeVerMovimiento || s.isSubmittingMovimiento) return
        // Opening the history always starts from today's range, but keeps the selected origenes.
        val (desde, hasta) = RangoFecha.HOY.fechas(ahora().date)
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.HISTORIAL_MOVIMIENTOS,
                historial = HistorialMovimientosState(
                    desde = desde,
                    hasta = hasta,
                    origenes = it.historial.origenes
                )
            )
        }
        cargarHistorial()
    }

    fun elegirRango(rango: RangoFecha) {
        val (desde, hasta) = rango.fechas(ahora().date)
        _uiState.update {
            it.copy(historial = it.historial.copy(rango = rango, desde = desde, hasta = hasta))
        }
        cargarHistorial()
    }

    fun elegirDesde(fecha: LocalDate) {
        val h = _uiState.value.historial
        // If the current end date falls before the new start, the end moves up to the start, so
        // the range never ends up inverted.
        val hasta = LocalDate.parse(h.hasta).let { if (it < fecha) fecha else it }
        aplicarRangoPersonalizado(fecha, hasta)
    }

    fun elegirHasta(fecha: LocalDate) {
        val h = _uiState.value.historial
        // Likewise, a start date after the new end is pulled back to it, so desde never passes
        // hasta.
        val desde = LocalDate.parse(h.desde).let { if (it > fecha) fecha else it }
        aplicarRangoPersonalizado(desde, fecha)
    }

    private fun aplicarRangoPersonalizado(desde: LocalDate, hasta: LocalDate) {
        // Up to 366 days is accepted. A longer span only sets the error and returns, leaving the
        // stored dates unchanged and skipping the reload.
        if (desde.daysUntil(hasta) > 366) {
            _uiState.update {
                it.copy(historial = it.historial.copy(errorMessage = "El rango no puede superar 366 d\u00edas."))
            }
            return
        }
        _uiState.update {
            it.copy(
                historial = it.historial.copy(
                    rango = null,
                    desde = desde.toString(),
                    hasta = hasta.toString()
                )
            )
        }
        cargarHistorial()
    }

}
