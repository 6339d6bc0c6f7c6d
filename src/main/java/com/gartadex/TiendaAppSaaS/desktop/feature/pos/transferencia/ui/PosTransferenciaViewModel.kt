/*
 * Registers a money transfer between two sources for an open cash register, asking for
 * confirmation before it is sent. cargar starts two independent coroutines: one loads the
 * register's active sources as origins, the other loads all active sources as destinations, and
 * both write into the single uiState flow. The user edits the destination, amount and concept,
 * then abrirConfirmacion validates the form and opens the dialog. confirmar submits through
 * ejecutarOperacion, tracking submission with isSubmitting. cargar must run first, because it is
 * what sets the default origin.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository

import java.util.concurrent.CancellationException

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Transferencias POS — mueve dinero entre las fuentes de la caja y las fuentes activas,
 * con confirmación previa.
 */
class PosTransferenciaViewModel(
    private val movimientoRepository: MovimientoFuenteRepository,
    private val aperturaCajaRepository: AperturaCajaRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val impresora: ImpresoraTickets? = null
) : BaseViewModel() {

    /**
     * Whether the user may see source balances is computed once here and again in resetear, from
     * the session roles at that moment.
     */
    private val _uiState = MutableStateFlow(
        PosTransferenciaUiState(puedeVerSaldoFuentes = getPuedeVerSaldoFuentes())
    )
    val uiState: StateFlow<PosTransferenciaUiState> = _uiState.asStateFlow()

    /**
     * Each load keeps its job so that a new load can cancel the previous one, which stops an older
     * response from overwriting a newer one.
     */
    private var origenJob: Job? = null
    private var destinoJob: Job? = null
    /**
     * Remembered only so reintentar can repeat the load, and stays null until cargar has run.
     */
    private var cajaId: Long? = null

    // Solo ADMIN y GERENTE pueden ver el saldo de las fuentes.
    private fun getPuedeVerSaldoFuentes(): Boolean =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    fun cargar(cajaId: Long) {
        this.cajaId = cajaId
        // Cleared once before both loads start, and either load that fails sets it back to true.
        _uiState.update { it.copy(errorCarga = false) }
        cargarFuentesOrigen(cajaId)
        cargarFuentesDestino()
    }

    fun reintentar() {
        // Does nothing if cargar has never been called.
        val id = cajaId ?: return
        cargar(id)
    }

    private fun cargarFuentesOrigen(cajaId: Long) {
        origenJob?.cancel()
        _uiState.update { it.copy(isLoadingOrigen = true) }
        origenJob = viewModelScope.launch {
            try {
                val fuentes = aperturaCajaRepository.listarFuentesPorCaja(cajaId)
                // Inactive sources are dropped. For example, among active sources [A operativa, B
                // principal], B is picked; among [A operativa, C], A is picked.
                val activas = fuentes.filter { it.activa }
                // Origen por defecto: la principal, si no la operativa, si no la primera activa.
                val origenDefault = activas.firstOrNull { it.esPrincipal }
                    ?: activas.firstOrNull { it.esTipoOperativa }
                    ?: activas.firstOrNull()
                // Every reload replaces origenId with the default and discards any earlier choice;
                // it becomes null when no source is active.
                _uiState.update {
                    it.copy(
                        fuentesOrigen = activas,
                        isLoadingOrigen = false,
                        origenId = origenDefault?.fuenteDineroId
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled job is not reported as a load error.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoadingOrigen = false, errorCarga = true) }
            }
        }
    }

    private fun cargarFuentesDestino() {
        destinoJob?.cancel()
        _uiState.update { it.copy(isLoadingDestino = true) }
        destinoJob = viewModelScope.launch {
            try {
                // Destinations are not limited to the register, so the list may contain the origin
                // sources as well.
                val fuentes = fuenteDineroRepository.listarActivas()
                _uiState.update {
                    it.copy(
                        fuentesDestino = fuentes,
                        isLoadingDestino = false
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoadingDestino = false, errorCarga = true) }
            }
        }
    }

    fun resetear() {
        origenJob?.cancel()
        destinoJob?.cancel()
        // Cancels pending loads and builds a fresh state, keeping cajaId so reintentar still
        // works.
        _uiState.value = PosTransferenciaUiState(puedeVerSaldoFuentes = getPuedeVerSaldoFuentes())
    }

    fun updateDestino(fuenteDineroId: Long) {
        _uiState.update { it.copy(destinoId = fuenteDineroId, destinoError = null) }
    }

    fun updateMonto(cents: Long?) {
        _uiState.update { it.copy(montoCents = cents, montoError = null) }
    }

    fun updateDescripcion(valor: String) {
        // Anything past 255 characters is silently cut off.
        _uiState.update { it.copy(descripcion = valor.take(255), descripcionError = null) }
    }

    fun abrirConfirmacion() {
        val snapshot = _uiState.value
        // Validation is skipped while a submission is running or the state reports loading.
        if (snapshot.isSubmitting || snapshot.isLoading) return

        val origenError = if (snapshot.origenId == null) "Selecciona la fuente de origen" else null
        val destinoError = when {
            snapshot.destinoId == null -> "Selecciona la fuente de destino"
            // The same-source check only runs once an origin exists. Otherwise only the origin
            // error is shown.
            snapshot.origenId != null && snapshot.origenId == snapshot.destinoId ->
                "Origen y destino no pueden ser la misma fuente"
            else -> null
        }
        val montoError = when {
            snapshot.montoCents == null -> "El monto es requerido"
            // Zero and negative amounts are rejected here. For example, 0 gives this message and
            // 150 passes.
            snapshot.montoCents <= 0L -> "El monto debe ser mayor a 0"
            else -> null
        }
        val descripcionError = if (snapshot.descripcion.isBlank()) "El concepto es requerido" else null

        // Every field error is written at once, so fields that are now valid get their error
        // cleared to null. The dialog stays closed.
        if (origenError != null || destinoError != null || montoError != null || descripcionError != null) {
            _uiState.update {
                it.copy(
                    origenError = origenError,
                    destinoError = destinoError,
                    montoError = montoError,
                    descripcionError = descripcionError
                )
            }
            return
        }
        _uiState.update { it.copy(mostrarConfirmacion = true) }
    }

    fun cerrarConfirmacion() {
        _uiState.update { it.copy(mostrarConfirmacion = false) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmar(aperturaCajaId: Long) {
        // Reads the state again without validating it and returns silently if any required value
        // is missing.
        val snapshot = _uiState.value
        val origenId = snapshot.origenId ?: return
        val destinoId = snapshot.destinoId ?: return
        val montoCents = snapshot.montoCents ?: return

        // El cajón solo se abre si la transferencia toca una fuente de tipo operativa.
        val tocaEfectivo = snapshot.fuentesOrigen
            .filter { it.esTipoOperativa }
            .map { it.fuenteDineroId }
            .let { ids -> ids.contains(origenId) || ids.contains(destinoId) }

        // The dialog is hidden and the submission flag is set in the same update as the check that
        // blocks a second submission.
        if (snapshot.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, formError = null, mostrarConfirmacion = false) }
        // A new key is made on each confirmar call, and the block below captures it, so every
        // attempt inside this one operation sends the same key.
        val key = Uuid.random().toString()
        val request = TransferenciaFuenteRequest(
            fuenteOrigenId = origenId,
            fuenteDestinoId = destinoId,
            monto = centavosADecimal(montoCents),
            descripcion = snapshot.descripcion.trim(),
            aperturaCajaId = aperturaCajaId
        )
        // isSubmitting is cleared only in onTerminado. A blocked operation reports a form error,
        // while success sets registradoOk and posts an overlay message.
        ejecutarOperacion(
            reintentar = true,
            operacion = "transferenciaCaja",
            onSuccess = {
                if (tocaEfectivo) {
                    // Se lanza aparte para no bloquear el éxito de la transferencia.
                    impresora?.let { imp ->
                        viewModelScope.launch { imp.abrirCajonSiTurnoPropio(aperturaCajaId) }
                    }
                }
                _uiState.update { it.copy(registradoOk = true) }
                uiMessageBus?.emit(OverlayMessages.exitoOperacion("Transferencia registrada"))
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan limit error also opens the error dialog, and it still falls through
                    // to set formError and post the overlay below.
                    mostrarDialogError(e)
                }
                val message = e.mensaje.ifBlank { "No se pudo registrar la transferencia" }
                _uiState.update { it.copy(formError = message) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(message))
            },
            onBlocked = {
                _uiState.update { it.copy(formError = "Hay otra operación en curso") }
            },
            onTerminado = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            block = { movimientoRepository.registrarTransferencia(key, request) }
        )
    }
}
