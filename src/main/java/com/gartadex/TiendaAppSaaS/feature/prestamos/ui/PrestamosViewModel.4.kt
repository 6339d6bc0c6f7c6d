package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class PrestamosViewModel(
    private val repository: PrestamoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    /** Cache de UUID de sync para garantizar idempotencia entre reintentos. */
    private var uuidSyncPrestamo: String? = null

    /*CONTROL DE FORMULARIO DE REGISTRO DE PRÉSTAMOS*/

    /** Actualiza un campo del formulario con una función transformadora y limpia el error. */
    fun updateForm(transform: PrestamoFormState.() -> PrestamoFormState) {
        // Any field edit also clears the general error banner.
        _uiState.update { it.copy(form = it.form.transform(), error = null) }
    }

    /** Cambia el tipo de préstamo; al pasar a PAGAR resetea la contraparte a PERSONA. */
    fun setTipoPrestamo(tipo: TipoPrestamo) {
        _uiState.update { state ->
            val form = state.form
            // Switching to PAGAR forces the counterpart to PERSONA and clears its id, name, search
            // text and error, so an earlier counterpart of another type is not sent. Other changes
            // keep the counterpart unchanged.
            val cambiarComocontraparte =
                tipo == TipoPrestamo.PAGAR && form.contraparteTipo != ContraparteTipo.PERSONA

            state.copy(
                form = if (cambiarComocontraparte) {
                    form.copy(
                        tipo = tipo,
                        contraparteTipo = ContraparteTipo.PERSONA,
                        contraparteId = null,
                        contraparteNombre = "",
                        contraparteBusqueda = "",
                        errorContraparte = null
                    )
                } else {
                    form.copy(tipo = tipo)
                },
            )
        }
    }

    /** Cierra el formulario de registro (o vuelve al detalle si hay un préstamo seleccionado). */
    fun cancelarFormulario() {
        val s = _uiState.value
        // Cancel is ignored while a loan or a payment submission is in flight.
        if (s.isSubmitting || s.abonoAConfirmar?.isSubmitting == true) return
        _uiState.update {
            it.copy(
                panelMode = if (it.selectedId != null) PrestamoPanelMode.DETALLE
                else PrestamoPanelMode.NONE,
                error = null,
                mostrarConfirmacion = false,
                prestamoAEditar = null,
                abonoPrestamoId = null,
                abonoForm = AbonoFormState(),
                abonoAConfirmar = null,
                mostrarConfirmacionAbono = false,
                mostrarDialogAnular = false,
            )
        }
    }

    /**
     * Valida el formulario completo y, si es válido, abre el diálogo de confirmación.
     * No ejecuta la llamada de red; eso lo hace [confirmarRegistro].
     */
    fun intentarGuardar() {
        if (_uiState.value.isSubmitting) return
        val conError = _uiState.value.form.validar()
        // The validated form is stored even when it is invalid, so field errors appear. The dialog
        // opens only if no errors remain.
        _uiState.update { it.copy(form = conError) }
        if (conError.esValido()) {
            _uiState.update { it.copy(mostrarConfirmacion = true) }
        }
    }

    /** Descarta el diálogo de confirmación cuando el cajero cancela. */
    fun cerrarDialogConfirmacion() {
        _uiState.update { it.copy(mostrarConfirmacion = false) }
    }

    /** Confirma el registro desde el diálogo y delega a [guardarCrear]. */
    fun confirmarRegistro() {
        // The dialog is hidden before the call. The current form in state, already validated, is
        // what gets submitted.
        _uiState.update { it.copy(mostrarConfirmacion = false) }
        guardarCrear(_uiState.value.form)
    }

    /*REGISTRO DE NUEVO PRÉSTAMO*/

    /**
     * Persiste el nuevo préstamo con un UUID `uuidSyncPrestamo` generado en el primer intento.
     * En reintentos reutiliza el mismo UUID.
     * Al éxito limpia el formulario y muestra el detalle del préstamo creado.
     */
    private fun guardarCrear(form: PrestamoFormState) {
        if (_uiState.value.isSubmitting) return

        // 1) Cachear UUID para idempotencia de reintentos.
        val uuid = uuidSyncPrestamo ?: Uuid.random().toString().also { uuidSyncPrestamo = it }

        // 2) Construir el request con los datos actuales del formulario.
        val request = CrearPrestamoRequest(
            tipo                  = form.tipo.name,
            contraparteTipo       = form.contraparteTipo.name,
            contraparteId         = form.contraparteId,
            montoOriginal         = form.monto,
            fechaPactada          = form.fechaPrestamo,
            fechaLimite           = form.fechaLimite,
            afectaCaja            = form.afectaCaja,
            fuenteDineroId        = if (form.afectaCaja) form.fuenteDineroId else null,
            descripcion           = form.nota.trim().ifBlank { null },
            uuidSyncPrestamo      = uuid,
        )

        // isSubmitting stays true until onFinalizar runs. While it is set, guardarCrear,
        // intentarGuardar and cancelarFormulario return early, so a second request cannot start
        // and the panel is not reset during the call.
        _uiState.update { it.copy(isSubmitting = true, error = null) }

        // The sync UUID is cleared only on success, so a failed or retried request reuses the same
        // value and the repository receives the same identifier. The next new loan then gets a
        // fresh UUID.
        ejecutarOperacion(
            true,
            rutaLog        = "crearPrestamo",
            operacion      = { repository.crear(request) },
            onSuccess      = { nuevo ->
                uuidSyncPrestamo = null
                avisar(OverlayMessages.prestamoRegistrado())
                _uiState.update { it.copy(form = PrestamoFormState()) }
                mostrarDetalleActualizado(nuevo)
            },
            onErrorNegocio = { e -> errorAlGuardar(e, "No se pudo registrar el préstamo") },
            onMutexOcupado = { _uiState.update { s -> s.copy(error = "Hay otra operación en curso") } },
            onFinalizar    = { _uiState.update { s -> s.copy(isSubmitting = false) } },
        )
    }
}
