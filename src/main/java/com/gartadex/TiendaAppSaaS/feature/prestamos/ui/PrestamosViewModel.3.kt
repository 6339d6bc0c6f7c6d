package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(private val repository: PrestamoRepository) : BaseViewModel() {

  private val _uiState = MutableStateFlow(PrestamosUiState())

  // Incremented on every detail load or panel change; stale responses compare against it.
  private var detalleGeneracion = 0

  private var uuidSyncPrestamo: String? = null

  fun quitarFiltro(campo: PrestamoFiltroCampo) {
    _uiState.update {
      when (campo) {
        PrestamoFiltroCampo.TIPO -> it.copy(filtroTipo = null)
        PrestamoFiltroCampo.ESTADO -> it.copy(filtroEstado = null)
        // Id and name are cleared too because a specific counterpart depends on its type.
        PrestamoFiltroCampo.CONTRAPARTE_TIPO ->
            it.copy(
                filtroContraparteTipo = null,
                filtroContraparteId = null,
                filtroContraparteNombre = null,
            )
        PrestamoFiltroCampo.CONTRAPARTE ->
            it.copy(
                filtroContraparteId = null,
                filtroContraparteNombre = null,
            )
        PrestamoFiltroCampo.FECHA ->
            it.copy(filtroFechaDesde = null, filtroFechaHasta = null)
      }
    }
    cargar(0)
  }

  fun aplicarVistaRapida(vista: VistaRapidaPrestamo) {
    // Choosing a quick view clears every other filter, so reapplying the active one would discard
    // nothing but still reload; it returns early instead.
    if (_uiState.value.vistaRapidaActiva == vista) return
    _uiState.update {
      it.copy(
          filtroTipo =
              when (vista) {
                VistaRapidaPrestamo.TODOS -> null
                VistaRapidaPrestamo.PENDIENTE_COBRO -> TipoPrestamo.COBRAR
                VistaRapidaPrestamo.PENDIENTE_PAGO -> TipoPrestamo.PAGAR
              },
          soloPendientes = vista != VistaRapidaPrestamo.TODOS,
          filtroEstado = null,
          filtroContraparteTipo = null,
          filtroContraparteId = null,
          filtroContraparteNombre = null,
          filtroFechaDesde = null,
          filtroFechaHasta = null,
      )
    }
    cargar(0)
  }

  fun seleccionar(id: Long) {
    val current = _uiState.value
    // Re-selecting the open detail is a no-op and does not reload.
    if (current.selectedId == id && current.panelMode == PrestamoPanelMode.DETALLE) return
    if (bloqueadoPorEnvio()) return

    // The abono form is reset so input typed for another loan is not carried over.
    _uiState.update {
      it.copy(
          selectedId = id,
          panelMode = PrestamoPanelMode.DETALLE,
          registrarAbono = AbonoFormState(),
      )
    }
    cargarDetalle(id, conservarPrevio = false)
  }

  /**
   * While any submission is in flight, selection, panel close and create are ignored so the form
   * cannot be swapped mid-request.
   */
  private fun bloqueadoPorEnvio(): Boolean {
    val state = _uiState.value
    return state.isSubmitting ||
        state.abonoAConfirmar?.isSubmitting == true ||
        state.incobrable?.isSubmitting == true ||
        state.anular?.isSubmitting == true ||
        state.anularAbono.isSubmitting
  }

  fun cerrarPanel() {
    if (bloqueadoPorEnvio()) return
    // Invalidates any in-flight detail load so its result cannot reopen data in the closed panel.
    detalleGeneracion += 1
    _uiState.update {
      it.copy(
          panelMode = PrestamoPanelMode.NONE,
          selectedId = null,
          detalle = null,
          detalleError = null,
          isConfirming = false,
          confirmacion = null,
          abonoAConfirmar = null,
          abonoIncidencia = null,
          incobrable = null,
          anular = null,
      )
    }
  }

  fun refreshDetalle() {
    val state = _uiState.value
    val id = state.selectedId ?: return
    // Skipped while a load runs to avoid duplicate requests.
    if (!state.isDetalleLoading) cargarDetalle(id, conservarPrevio = true)
  }

  private fun cargarDetalle(id: Long, conservarPrevio: Boolean) {
    detalleGeneracion += 1
    // Callbacks compare against this captured value, so a response from an older load, or one
    // arriving after the panel closed or changed, never overwrites newer detail state.
    val generacion = detalleGeneracion
    // On refresh the old detail stays visible only if it belongs to the same id; otherwise it is
    // cleared.
    _uiState.update {
      it.copy(
          isDetalleLoading = true,
          detalleError = null,
          detalle = if (conservarPrevio) it.detalle?.takeIf { detalle -> detalle.id == id } else null,
      )
    }
    // The plan-limit dialog is shown even for stale responses; only the state update is gated by
    // generation.
    ejecutarOperacion(
        false,
        operationName = "detallePrestamo",
        load = { repository.obtenerPorId(id) },
        onSuccess = { detalle ->
          if (generacion == detalleGeneracion) {
            _uiState.update {
              it.copy(
                  isDetalleLoading = false,
                  detalle = detalle,
                  detalleError = null,
              )
            }
          }
        },
        onError = { e ->
          if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
          if (generacion == detalleGeneracion) {
            _uiState.update {
              it.copy(
                  detalleError = e.mensaje.ifBlank { "No se pudo cargar el pr\u00E9stamo" },
              )
            }
          }
        },
        onFinally = {
          if (generacion == detalleGeneracion) {
            _uiState.update { it.copy(isDetalleLoading = false) }
          }
        },
    )
  }

  private fun mostrarDetalleActualizado(detalle: PrestamoDetalleResponse) {
    // Bumped so a pending cargarDetalle result cannot replace this fresher detail.
    detalleGeneracion += 1
    _uiState.update {
      it.copy(
          isDetalleLoading = false,
          detalle = detalle,
          detalleError = null,
          selectedId = detalle.id,
          panelMode = PrestamoPanelMode.DETALLE,
      )
    }
    refresh()
  }

  // ─── Crear préstamo ─────────────────────────────────────────

  fun abrirCrear() {
    if (!puedeCrear || bloqueadoPorEnvio()) return
    uuidSyncPrestamo = null
    _uiState.update {
      it.copy(
          panelMode = PrestamoPanelMode.CREAR,
          crear = PrestamoFormState(fecha = hoy()),
          confirmacionError = null,
          isConfirming = false,
          confirmacion = null,
      )
    }
    cargarFuentesDinero()
    cargarContrapartes(ContraparteTipo.PERSONA)
  }

}
