/*
 * Drives the point-of-sale form for recording a manual cash income or expense movement. cargar
 * resolves in the background which money source of the register receives the movement, and keeps
 * that id outside the UI state. Form edits go into an immutable state exposed as a StateFlow.
 * abrirConfirmacion validates the form before showing the dialog, and confirmar builds the request
 * and passes it to ejecutarOperacion, calling registrarIngreso or registrarEgreso. The intended
 * call order is cargar, then the edits, then abrirConfirmacion, then confirmar.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * ViewModel del PDV para movimientos manuales de caja (Ingreso/Egreso).
 *
 * Resuelve fuenteDineroId en [cargar] (fallback principal, tipo OPERATIVA,
 * primera activa).
 *
 * Idempotencia: clave UUID generada al confirmar y enviada con el registro.
 *
 * Éxito: AbrirCajon (turno propio), overlay movimientoRegistrado y
 * registradoOk = true en el estado.
 */
class PosMovimientoViewModel(
    private val movimientoRepository: MovimientoFuenteRepository,
    private val aperturaCajaRepository: AperturaCajaRepository,
    private val uiMessageBus: UiMessageBus? = null,
    private val impresora: ImpresoraTickets? = null,
) : BaseViewModel() {

    /**
     * Every change goes through copy, so collectors always see a complete snapshot.
     */
    private val _uiState = MutableStateFlow(PosMovimientoUiState())
    val uiState: StateFlow<PosMovimientoUiState> = _uiState.asStateFlow()

    // ── Estado interno (no UI) ────────────────────────────────────────────────

    private var fuenteDineroId: Long? = null
    /**
     * Holds the running source lookup so that a later cargar call can cancel it before starting
     * its own.
     */
    private var fuenteJob: Job? = null

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Resuelve la fuente de dinero de la caja. Sin fuente resuelta,
     * [confirmar] no registra y muestra un overlay de error.
     */
    fun cargar(cajaId: Long) {
        // Cancelling first stops an older lookup for another cajaId from finishing last and
        // overwriting the id.
        fuenteJob?.cancel()
        fuenteJob = viewModelScope.launch {
            try {
                // Example: given [A activa OPERATIVA, B activa principal, C inactiva], C is
                // dropped and B wins. An empty list leaves the id null.
                val activas = aperturaCajaRepository
                    .listarFuentesPorCaja(cajaId)
                    .filter { it.activa }
                // Fallback operativo: Principal > OPERATIVA > primera activa.
                fuenteDineroId = activas.firstOrNull { it.esPrincipal }?.fuenteDineroId
                    ?: activas.firstOrNull { it.esTipoOperativa }?.fuenteDineroId
                    ?: activas.firstOrNull()?.fuenteDineroId
            } catch (e: CancellationException) {
                // Rethrowing lets coroutine cancellation propagate instead of being caught as a
                // lookup failure by the generic catch below.
                throw e
            } catch (_: Exception) {
                // Any failure leaves no source, so confirmar will refuse to register and show an
                // error overlay instead.
                fuenteDineroId = null
            }
        }
    }

    /**
     * Only the form state is cleared. fuenteDineroId stays as resolved, so the same register can
     * be reused without calling cargar again.
     */
    fun resetear() {
        _uiState.value = PosMovimientoUiState()
    }

    // ── Edición del formulario ────────────────────────────────────────────────

    fun updateTipo(tipo: TipoMovimientoPos) {
        _uiState.update { it.copy(tipo = tipo) }
    }

    fun updateMonto(cents: Long?) {
        // Editing the amount clears its error immediately, so a stale message does not stay on
        // screen while the user types.
        _uiState.update { it.copy(montoCents = cents, montoError = null) }
    }

    fun updateDescripcion(valor: String) {
        // Example: a 300-character paste keeps only its first 255 characters.
        _uiState.update { it.copy(descripcion = valor.take(255), descripcionError = null) }
    }

    fun abrirConfirmacion() {
        // While a submission is running, the dialog cannot be reopened.
        if (_uiState.value.isSubmitting) return
        val s = _uiState.value
        // Both fields are checked before returning, so every error shows at once. An amount of 0
        // or less fails the second branch.
        val montoError = when {
            s.montoCents == null -> "El monto es requerido"
            s.montoCents <= 0L -> "El monto debe ser mayor a 0"
            else -> null
        }
        val descripcionError = if (s.descripcion.isBlank()) "La descripción es requerida" else null
        // A description of only spaces counts as blank and is rejected.
        if (montoError != null || descripcionError != null) {
            _uiState.update { it.copy(montoError = montoError, descripcionError = descripcionError) }
            return
        }
        _uiState.update { it.copy(mostrarConfirmacion = true) }
    }

    fun cerrarConfirmacion() {
        _uiState.update { it.copy(mostrarConfirmacion = false) }
    }

    // ── Confirmación ──────────────────────────────────────────────────────────

    @OptIn(ExperimentalUuidApi::class)
    fun confirmar(aperturaCajaId: Long) {
        // Taken once, so the request and the INGRESO/EGRESO choice use the values the user
        // confirmed, even if the state changes later.
        val current = _uiState.value
        // Sin fuente resuelta: se cierra la confirmación con overlay informativo.
        val fuenteId = fuenteDineroId ?: run {
            _uiState.update { it.copy(mostrarConfirmacion = false) }
            uiMessageBus?.emit(
                OverlayMessages.errorOperacion(
                    "No se pudo identificar la fuente de la caja"
                )
            )
            return
        }
        // The source check comes first, so a missing source closes the dialog even when a
        // submission is already running.
        if (current.isSubmitting) return

        // isSubmitting is set before the call starts. It is cleared only in onFinally.
        _uiState.update { it.copy(mostrarConfirmacion = false, isSubmitting = true, formError = null) }

        // Clave de idempotencia generada al confirmar.
        val opId = Uuid.random().toString()
        // abrirConfirmacion only shows the dialog when montoCents is non-null and positive.
        val montoCents = current.montoCents!!
        val request = MovimientoSimpleRequest(
            fuenteDineroId = fuenteId,
            monto = centavosADecimal(montoCents),
            descripcion = current.descripcion.trim(),
            origenTipo = "AJUSTE_MANUAL",
            aperturaCajaId = aperturaCajaId,
        )

        // A new opId is made on each confirmar call, so a retry after an error is sent with a
        // different key.
        ejecutarOperacion(
            true,
            operacion = "registrarMovimientoCaja",
            onSuccess = {
                // Turno propio → AbrirCajon tras el éxito.
                impresora?.let { tickets ->
                    viewModelScope.launch { tickets.abrirCajonSiTurnoPropio(aperturaCajaId) }
                }
                _uiState.update { it.copy(registradoOk = true) }
                uiMessageBus?.emit(OverlayMessages.movimientoRegistrado())
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                val mensaje = error.mensaje.ifBlank { "No se pudo registrar el movimiento" }
                _uiState.update { it.copy(formError = mensaje) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
            },
            onValidationError = {
                _uiState.update { it.copy(formError = "Hay otra operación en curso") }
            },
            onFinally = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            call = {
                when (current.tipo) {
                    // Both branches send the same request and key. Only the repository method
                    // differs.
                    TipoMovimientoPos.INGRESO -> movimientoRepository.registrarIngreso(opId, request)
                    TipoMovimientoPos.EGRESO -> movimientoRepository.registrarEgreso(opId, request)
                }
            },
        )
    }
}
