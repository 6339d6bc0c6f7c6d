package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val movimientoRepository: MovimientoFuenteRepository,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    private var anularKey: String? = null

    private var cierreKey: String? = null

    /** Se incrementa en cada carga del último cierre para descartar respuestas de cargas anteriores. */
    private var cierreGeneracion: Int = 0

    /** Anula el movimiento del diálogo con el motivo indicado. */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAnular() {
        val anular = _uiState.value.anular ?: return
        if (anular.isSubmitting || !puedeRevertirMovimiento) return
        val fuenteId = _uiState.value.selectedId ?: return
        // The trimmed text is what gets validated and sent.
        val motivo = anular.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update { it.copy(anular = anular.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        val movimiento = _uiState.value.historial.movimientos
            .firstOrNull { it.id == anular.movimientoId }
        val esTransferenciaSalida =
            TipoMovimiento.from(movimiento?.tipoMovimiento) == TipoMovimiento.TRANSFERENCIA_SALIDA
        // La misma clave de idempotencia se reutiliza en los reintentos hasta que la anulación tenga éxito.
        val key = anularKey ?: Uuid.random().toString().also { anularKey = it }
        val request = RevertirMovimientoRequest(
            idMovimiento = anular.movimientoId,
            motivo = motivo,
        )
        // Marking the dialog as submitting before launching lets the check above block double
        // submits.
        _uiState.update { it.copy(anular = anular.copy(isSubmitting = true, error = null)) }

        ejecutarOperacion(
            true,
            operacion = "anularMovimiento",
            onExito = {
                anularKey = null
                _uiState.update { it.copy(anular = null) }
                avisar(OverlayMessages.movimientoAnulado())
                if (puedeVerDetalle) cargarDetalle(fuenteId, true)
                cargarHistorial()
                cargar()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo anular el movimiento" }
                _uiState.update { it.copy(anular = it.anular?.copy(isSubmitting = false, error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOperacionEnCurso = {
                _uiState.update {
                    // Submitting is cleared so the user can retry. The idempotency key is kept.
                    it.copy(anular = it.anular?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
        ) {
            // If the movement is not in the loaded history, its type is null and the regular
            // revert is used.
            if (esTransferenciaSalida) {
                movimientoRepository.revertirTransferencia(request, key)
            } else {
                movimientoRepository.revertirMovimiento(request, key)
            }
        }
    }

    /** Abre el panel de cierre diario para la fuente seleccionada. */
    fun abrirCierreDiario() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (!puedeCerrarDia || s.isSubmittingMovimiento) return
        _uiState.update {
            // A fresh state drops any error, confirmation or result left by a previous opening.
            it.copy(panelMode = FuentePanelMode.CIERRE_DIARIO, cierre = CierreDiarioState())
        }
        // Detail is reloaded only when the loaded detail belongs to another source.
        if ((s.detalle?.id != id) && puedeVerDetalle) cargarDetalle(id, false)
        cargarUltimoCierre(id)
    }

    private fun cargarUltimoCierre(fuenteId: Long) {
        // Each load bumps the counter and keeps its own value, so only the latest request may
        // write to the state. A slow response for an earlier source is dropped.
        val generacion = ++cierreGeneracion
        _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = true)) }
        ejecutarOperacion(
            false,
            operacion = "ultimoCierreFuente",
            onExito = { cierre ->
                if (generacion == cierreGeneracion) {
                    _uiState.update {
                        it.copy(cierre = it.cierre.copy(isLoading = false, ultimoCierre = cierre))
                    }
                }
            },
            onError = { e ->
                if (generacion == cierreGeneracion) {
                    val mensaje = e.mensaje.ifBlank { "No se pudo cargar el último cierre" }
                    _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = false, error = mensaje)) }
                }
            },
            onOperacionTerminada = {
                if (generacion == cierreGeneracion) {
                    // Makes sure loading ends for the current load whatever the outcome.
                    _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = false)) }
                }
            },
        ) {
            movimientoRepository.obtenerUltimoCierre(fuenteId)
        }
    }

    /** Fecha actual según el reloj recibido. */
    fun hoy(): LocalDate = ahora().date

    /** Pide confirmar el cierre si la fuente aún no se cerró hoy. */
    fun pedirConfirmarCierre() {
        val cierre = _uiState.value.cierre
        // LocalDate.toString() gives ISO form (yyyy-MM-dd), so fechaCierre must use the same form
        // to match. If the source was already closed today, nothing happens.
        if (cierre.isSubmitting || cierre.ultimoCierre?.fechaCierre == hoy().toString()) return
        // A new confirmation starts without a key, so it never reuses one from an earlier attempt.
        cierreKey = null
        _uiState.update { it.copy(cierre = it.cierre.copy(mostrarConfirmacion = true, error = null)) }
    }

    fun cerrarConfirmarCierre() {
        // Closing is ignored while the close is being submitted.
        if (_uiState.value.cierre.isSubmitting) return
        _uiState.update {
            it.copy(cierre = it.cierre.copy(mostrarConfirmacion = false, error = null))
        }
    }

}
