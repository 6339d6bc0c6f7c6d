package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class FuentesViewModel(
    private val repository: FuenteDineroRepository
) : BaseViewModel() {

    private val _uiState: MutableStateFlow<FuentesUiState> = MutableStateFlow(FuentesUiState())

    // Bumped on every panel change so results of older detail/edit loads are ignored.
    private var detalleGeneracion = 0
    private var crearKey: String? = null

    fun quitarDelPanel() {
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.NONE,
                selectedId = null,
                detalle = null,
                detalleError = null,
                submitError = null
            )
        }
    }

    fun refreshPanel() {
        val s = _uiState.value
        val id = s.selectedId ?: return

        when (s.panelMode) {
            FuentePanelMode.DETALLE -> {
                // Each branch skips reloading while a load or submit is already running, to avoid
                // overlapping requests.
                if (!s.isDetalleLoading && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
            }
            FuentePanelMode.HISTORIAL_MOVIMIENTOS -> {
                if (!s.historial.isLoading) cargarHistorial()
            }
            FuentePanelMode.NUEVO_MOVIMIENTO -> {
                if (!s.isDetalleLoading && !s.isSubmittingMovimiento && puedeVerDetalle) {
                    cargarDetalle(id, conservarSiMismoId = true)
                }
            }
            FuentePanelMode.CIERRE_DIARIO -> {
                if (!s.cierre.isSubmitting) {
                    if (!s.isDetalleLoading && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
                    // The last closing is refreshed even when the detail reload is skipped.
                    cargarUltimoCierre(id)
                }
            }
            else -> Unit
        }
    }

    /**
     * Bumping first and capturing the value makes any earlier detail or edit load stale, so its
     * callbacks below skip their state updates.
     */
    private fun cargarDetalle(id: Long, conservarSiMismoId: Boolean) {
        detalleGeneracion++
        val gen = detalleGeneracion
        _uiState.update {
            it.copy(
                isDetalleLoading = true,
                detalleError = null,
                detalle = if (conservarSiMismoId && it.detalle?.id == id) it.detalle else null
            )
        }
        ejecutarOperacion(
            false,
            operationId = "detalleFuente",
            accion = { repository.obtenerPorId(id) },
            alTerminar = { if (gen == detalleGeneracion) _uiState.update { it.copy(isDetalleLoading = false) } },
            onError = {
                    e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        // A null or blank server message falls back to the generic text.
                        it.copy(detalleError = e.mensaje?.ifBlank { null } ?: "No se pudo cargar la fuente.")
                    }
                }
            },
            onSuccess = { fuente ->
                if (gen == detalleGeneracion) _uiState.update { it.copy(detalle = fuente) }
            }
        )
    }

    fun atras(): Boolean {
        val s = _uiState.value
        // Returns true to consume the back press without navigating while any submit is running.
        if (s.isSubmitting || s.isSubmittingMovimiento || s.cierre.isSubmitting) return true

        return when (s.panelMode) {
            FuentePanelMode.HISTORIAL_MOVIMIENTOS,
            FuentePanelMode.CIERRE_DIARIO,
            FuentePanelMode.EDITAR -> {
                volverADetalle(); true
            }
            FuentePanelMode.NUEVO_MOVIMIENTO -> { volverDesdeFormMovimiento(); true }
            FuentePanelMode.CREAR,
            FuentePanelMode.CREAR_CAJA_FISICA -> { cerrarPanel(); true }
            else -> false
        }
    }

    fun volverADetalle() {
        val s = _uiState.value
        if (s.isSubmitting) return
        val id = s.selectedId ?: run { cerrarPanel(); return }

        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.DETALLE,
                submitError = null
            )
        }

        // Uses the snapshot taken before the mode change; reloads only when the cached detail
        // belongs to another fuente.
        if ((s.detalle?.id != id) && puedeVerDetalle) {
            cargarDetalle(id, conservarSiMismoId = false)
        }
    }

    fun abrirCrear() {
        if (!puedeCrear) return
        val s = _uiState.value
        if (s.isSubmitting) return
        // A new create flow starts without the previous key.
        crearKey = null
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.CREAR,
                form = FuenteFormState(),
                edicionError = null,
                isLoadingEdicion = false,
                submitError = null,
                detalle = null,
                selectedId = null
            )
        }
    }

    fun abrirCrearCajaFisica(id: Long) {
        if (!puedeCrearCajaFisica) return
        val s = _uiState.value
        if (s.isSubmitting) return
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.CREAR_CAJA_FISICA,
                selectedId = id
            )
        }
    }

    fun cajaFisicaCreada() {
        quitarDelPanel()
        cargar()
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar) return
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.EDITAR,
                selectedId = id,
                form = FuenteFormState(),
                edicionError = null,
                isLoadingEdicion = true,
                submitError = null
            )
        }
        // Bumped after switching to EDITAR so a pending detail load for the previous panel cannot
        // overwrite this state.
        detalleGeneracion++
        val gen = detalleGeneracion

        ejecutarOperacion(
            false,
            operationId = "editarFuente",
            accion = { repository.obtenerPorId(id) },
            onError = { _ ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = "No se pudo cargar la fuente. Revisa tu conexión e intenta nuevamente."
                        )
                    }
                }
            },
            onSuccess = { fuente ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = null,
                            form = FuenteFormState.fromResponse(fuente)
                        )
                    }
                }
            }
        )
    }

    fun reintentarEdicion() {
        val id = _uiState.value.selectedId ?: return
        abrirEditar(id)
    }
    fun updateForm(transform: (FuenteFormState) -> FuenteFormState) {
        // Any edit clears the last submit error.
        _uiState.update { it.copy(form = transform(it.form), submitError = null) }
    }

    fun guardar() {
        val s = _uiState.value
        // An edit whose data failed to load has an empty form, so saving is blocked until the load
        // succeeds.
        if (s.isSubmitting || s.isLoadingEdicion || s.edicionError != null) return

        val esEdicion = s.panelMode == FuentePanelMode.EDITAR
        val validado = if (esEdicion) s.form.validarEdicion() else s.form.validar()

        // The validated form is stored even when invalid, so field errors become visible.
        _uiState.update { it.copy(form = validado) }
        if (!validado.esValido) return

        if (esEdicion) {
            val id = s.selectedId ?: return
            guardarEditar(id, validado)
        } else {
            guardarCrear(validado)
        }
    }

}
