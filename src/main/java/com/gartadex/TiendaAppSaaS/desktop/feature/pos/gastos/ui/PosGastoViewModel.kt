/*
 * Drives the point-of-sale expense form by holding every form field, dialog flag and load status
 * in one state flow that the UI observes. Construction starts loading the accounting accounts that
 * fill the category picker. Field setters, the account dialog and selection update that state, and
 * `resetear` clears it between entries. `registrar` validates the form, builds a request and hands
 * it to the repository through the base class's `ejecutarOperacion`, whose callbacks write the
 * result back into the state.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoCajaRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The message bus and ticket printer may be null; every use goes through `?.`, so a missing one
 * skips the overlay or the cash drawer. `hoy` supplies the expense date.
 */
class PosGastoViewModel(
    private val repository: GastoRepository,
    private val uiMessageBus: UiMessageBus? = null,
    private val impresora: ImpresoraTickets? = null,
    private val hoy: () -> LocalDate
) : BaseViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only `uiState` view.
     */
    private val _uiState = MutableStateFlow(PosGastoUiState())
    val uiState: StateFlow<PosGastoUiState> = _uiState.asStateFlow()

    init {
        cargarCuentasContables()
    }

    fun cargarCuentasContables() {
        // The loading flag is set and the old error cleared before the request, so the picker
        // shows a spinner rather than a stale error.
        _uiState.update { it.copy(isCargandoCuentas = true, cuentasError = null) }
        ejecutarOperacion(
            false,
            tag = "cuentasContablesGastoCaja",
            block = { repository.listarCuentasContables() },
            onSuccess = { cuentas ->
                _uiState.update { it.copy(clasificaciones = cuentas, isCargandoCuentas = false) }
            },
            onError = { error ->
                _uiState.update {
                    // A blank server message falls back to a fixed text, so the error area never
                    // shows an empty string.
                    it.copy(
                        isCargandoCuentas = false,
                        cuentasError = error.mensaje.ifBlank { "No se pudieron cargar las categorías" }
                    )
                }
            },
            onFinally = { _uiState.update { it.copy(isCargandoCuentas = false) } }
        )
    }

    fun resetear() {
        // Only the loaded categories and their load status survive a reset; every other field
        // returns to its default.
        _uiState.update { PosGastoUiState(clasificaciones = it.clasificaciones, isCargandoCuentas = it.isCargandoCuentas, cuentasError = it.cuentasError) }
        // This retries the load when an earlier attempt left no categories. It does not start a
        // second load while one is still running.
        if (_uiState.value.clasificaciones.isEmpty() && !_uiState.value.isCargandoCuentas) {
            cargarCuentasContables()
        }
    }

    /**
     * Input is cut to a length cap, so a 300-character paste keeps only its first 255 characters.
     */
    fun updateDescripcion(valor: String) = _uiState.update { it.copy(descripcion = valor.take(255), descripcionError = null) }
    /**
     * A cleared amount (null) is stored as 0, which `registrar` then rejects as not greater than
     * zero.
     */
    fun updateMonto(cents: Long?) = _uiState.update { it.copy(montoCents = cents ?: 0, montoError = null) }
    fun updateObservacion(valor: String) = _uiState.update { it.copy(observacion = valor.take(500)) }
    fun updateProveedorDescripcion(valor: String) = _uiState.update { it.copy(proveedorDescripcion = valor.take(150)) }
    fun updateReferenciaExterna(valor: String) = _uiState.update { it.copy(referenciaExterna = valor.take(100)) }

    fun abrirDialogCuenta() = _uiState.update { it.copy(mostrarDialogCuenta = true, dialogCuentaDesdeSubcuenta = false) }
    /**
     * The subcuenta flag tells the shared dialog which mode it opened in; closing or choosing an
     * account hides the dialog.
     */
    fun abrirDialogSubcuenta() = _uiState.update { it.copy(mostrarDialogCuenta = true, dialogCuentaDesdeSubcuenta = true) }
    fun cerrarDialogCuenta() = _uiState.update { it.copy(mostrarDialogCuenta = false, dialogCuentaDesdeSubcuenta = false) }

    fun seleccionarCuenta(clasificacionId: Short, clasificacionNombre: String, cuentaId: Int, cuentaNombre: String) {
        _uiState.update {
            it.copy(
                clasificacionId = clasificacionId,
                clasificacionNombre = clasificacionNombre,
                cuentaContableId = cuentaId,
                cuentaContableNombre = cuentaNombre,
                mostrarDialogCuenta = false,
                cuentaContableError = null
            )
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun registrar(cajaId: Long, aperturaCajaId: Long?) {
        val state = _uiState.value
        // All three checks run before returning, so every invalid field shows its own error at
        // once.
        val descripcionError = if (state.descripcion.isBlank()) "Escribe una descripción" else null
        val cuentaError = if (state.cuentaContableId == null) "Selecciona una categoría" else null
        val montoError = if (state.montoCents <= 0L) "Ingresa un monto mayor a cero" else null

        if (descripcionError != null || cuentaError != null || montoError != null) {
            _uiState.update { it.copy(descripcionError = descripcionError, cuentaContableError = cuentaError, montoError = montoError) }
            return
        }

        // This check reads the snapshot taken above and comes after validation, so an invalid form
        // still shows its errors during a submit.
        if (state.isSubmitting) return // Client-side guard: operación en curso

        _uiState.update { it.copy(isSubmitting = true, formError = null) }

        // Each call to `registrar` makes a new id, so every submit is sent with its own id.
        val clientRequestId = Uuid.random().toString()

        // The `!!` holds because validation returned when the account was null. Optional texts are
        // trimmed, and blank ones become null, so "  " is sent as absent. The date comes from
        // `hoy()` in ISO form, for example 2024-03-05.
        val request = RegistrarGastoCajaRequest(
            cajaId = cajaId,
            cuentaContableId = state.cuentaContableId!!,
            descripcion = state.descripcion.trim(),
            fechaGasto = hoy().toString(),
            monto = centavosADecimal(state.montoCents),
            proveedorDescripcion = state.proveedorDescripcion.trim().takeIf { it.isNotBlank() },
            observacion = state.observacion.trim().takeIf { it.isNotBlank() },
            referenciaExterna = state.referenciaExterna.trim().takeIf { it.isNotBlank() }
        )

        ejecutarOperacion(
            true,
            tag = "registrarGastoCaja",
            block = { repository.registrarGastoCaja(clientRequestId, request) },
            onSuccess = {
                impresora?.let { imp ->
                    viewModelScope.launch {
                        // The drawer opens in its own coroutine, so the success state and message
                        // do not wait for the printer.
                        imp.abrirCajonSiTurnoPropio(aperturaCajaId)
                    }
                }
                _uiState.update { it.copy(registradoOk = true) }
                uiMessageBus?.emit(OverlayMessages.exitoOperacion("Gasto registrado"))
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                val mensaje = error.mensaje.ifBlank { "No se pudo registrar el gasto" }
                _uiState.update { it.copy(formError = mensaje) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
            },
            onInFlight = {
                _uiState.update { it.copy(formError = "Hay otra operación en curso") }
            },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } }
        )
    }
}
