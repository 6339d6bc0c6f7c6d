package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * View model for the money sources screen: the movement form (open, edit, validate,
 * register) and the cancel-movement flow (request, edit reason, close).
 */
@OptIn(ExperimentalUuidApi::class)
class FuentesViewModel
@Inject
constructor(
    private val fuentes: FuentesUseCases,
    private val cajas: CajaSyncUseCases
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    // Kept until the movement is registered, so retries reuse the same key.
    private var movimientoKey: String? = null
    private var anularKey: String? = null

    fun cerrarAvisoExportacion() =
        _uiState.update { it.copy(historial = it.historial.copy(exportNotice = null)) }

    fun abrirFormMovimiento() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.isSubmittingMovimiento) return
        val tipos = tiposPermitidos()
        // Defaults to INGRESO when allowed, otherwise the first allowed type. With no allowed
        // types the form does not open.
        val tipo =
            when {
                TipoMovimientoForm.INGRESO in tipos -> TipoMovimientoForm.INGRESO
                else -> tipos.firstOrNull() ?: return
            }
        movimientoKey = null
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.NUEVO_MOVIMIENTO,
                panelAnteriorMovimiento =
                    when (it.panelMode) {
                        FuentePanelMode.HISTORIAL_MOVIMIENTOS ->
                            FuentePanelMode.HISTORIAL_MOVIMIENTOS
                        else -> FuentePanelMode.DETALLE
                    },
                movimientoForm = MovimientoFormState(tipo = tipo),
                movimientoError = null
            )
        }
        // Loads the detail when it belongs to another source, so the balance check can run.
        if (s.detalle?.id != id && puedeVerDetalle) cargarDetalle(id, conservar = false)
    }

    fun updateMovimientoForm(transform: (MovimientoFormState) -> MovimientoFormState) {
        _uiState.update { it.copy(movimientoForm = transform(it.movimientoForm), movimientoError = null) }
    }

    fun volverDesdeFormMovimiento() {
        val s = _uiState.value
        if (s.isSubmittingMovimiento) return
        _uiState.update { it.copy(movimientoForm = MovimientoFormState(), movimientoError = null) }
        // Returns to history only if the form was opened from there and history is still
        // permitted.
        if (s.panelAnteriorMovimiento == FuentePanelMode.HISTORIAL_MOVIMIENTOS && puedeVerMovimiento) {
            abrirHistorial()
        } else {
            volverADetalle()
        }
    }

    // The balance is trusted only when the loaded detail belongs to the selected source. Detail
    // left over from another source yields null.
    private fun saldoCentavos(): Long? =
        _uiState.value.detalle
            ?.takeIf { it.id == _uiState.value.selectedId }
            ?.saldoActual
            ?.aCentavos()

    fun registrarMovimiento() {
        val s = _uiState.value
        // Also blocked while detail loads, because the balance check above depends on it.
        if (s.isSubmittingMovimiento || s.isDetalleLoading) return
        val id = s.selectedId ?: return
        val form = s.movimientoForm.validar()
        _uiState.update { it.copy(movimientoForm = form) }
        // The type permission is checked again at submit, not only when the form opens.
        if (!form.esValido || !puedeTipo(form.tipo)) return
        val centavos = form.montoCents ?: return
        // A movement that reduces the balance may not exceed it. An unknown balance counts as
        // zero, so such movements are blocked until the detail for this source is loaded.
        if (form.tipo.reduceSaldo && centavos > (saldoCentavos() ?: 0L)) return

        val descripcion = form.descripcion.trim()
        // The key is reused while a registration has not succeeded, so a retry sends the same
        // clientMovementId. It is cleared only on success or when the form is reopened.
        val clientId = movimientoKey ?: Uuid.random().toString().also { movimientoKey = it }
        val monto = centavos.centavosADecimal()

        _uiState.update { it.copy(isSubmittingMovimiento = true, movimientoError = null) }
        ejecutarOperacion(
            true,
            accion = "registrarMovimiento",
            onSuccess = {
                movimientoKey = null
                _uiState.update {
                    it.copy(
                        movimientoForm = MovimientoFormState(),
                        panelMode = FuentePanelMode.DETALLE,
                        isSubmittingMovimiento = false
                    )
                }
                avisar(OverlayMessages.movimientoRegistrado())
                if (puedeVerDetalle) cargarDetalle(id, conservar = true)
                cargar()
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan-limit error also opens a dialog, in addition to the inline message
                    // and overlay.
                    mostrarDialogError(e)
                }

                val mensaje = e.mensaje.ifBlank { "No se pudo registrar el movimiento" }

                _uiState.update { it.copy(isSubmittingMovimiento = false, movimientoError = mensaje) }

                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = { _uiState.update { it.copy(isSubmittingMovimiento = false) } }
        ) {
            // A caja id is needed before the movement can be registered.
            val caja = cajas.abrirTurno(puntoId = null)
            val result =
                cajas.registrarMovimiento(
                    cajaId = caja.id,
                    fuente = FuenteRequest(id = id),
                    tipo = form.tipo.tipoCajaMovimiento,
                    monto = monto,
                    motivo = descripcion,
                    clientMovementId = clientId
                )
            fuentes.refrescarFuente(id)
            result
        }
    }

    fun pedirAnular(movimientoId: Long) {
        if (!puedeRevertirMovimiento || _uiState.value.anular != null) return
        // Each new cancel request starts without a previous key.
        anularKey = null
        _uiState.update { it.copy(anular = AnularMovimientoState(movimientoId = movimientoId)) }
    }

    fun updateMotivoAnular(motivo: String) {
        _uiState.update { state ->
            val anular = state.anular
            state.copy(
                anular =
                    anular?.copy(
                        anular.movimientoId,
                        motivo.take(255),
                        null,
                        anular.isSubmitting,
                        null
                    )
            )
        }
    }

    fun cerrarAnular() {
        // Closing is ignored while the cancellation is being submitted.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }
}
