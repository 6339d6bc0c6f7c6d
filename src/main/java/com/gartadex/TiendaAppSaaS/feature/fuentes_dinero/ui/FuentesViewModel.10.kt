package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@OptIn(ExperimentalUuidApi::class)
class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val movimientoRepository: MovimientoFuenteRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    /** Clave de idempotencia del cierre en curso; se conserva hasta que el cierre tiene éxito. */
    private var cierreKey: String? = null

    fun ejecutarCierreDiario() {
        val s = _uiState.value
        // A second tap while a close is in flight, or without close permission, does nothing.
        if (s.cierre.isSubmitting || !puedeCerrarDia) return
        val fuenteId = s.selectedId ?: return
        // Reuse the pending key on retry, so a repeated attempt after a failure sends the same
        // idempotency key; it is cleared only on success.
        val key = cierreKey ?: Uuid.random().toString().also { cierreKey = it }
        val fecha = hoy().toString()

        // Mark submitting before launching, so a repeated call returns at the guard above.
        _uiState.update { it.copy(cierre = it.cierre.copy(isSubmitting = true, error = null)) }

        ejecutarOperacion(
            mostrarCarga = true,
            operacion = "cierreDiarioFuente",
            onSuccess = { c: CierreFuenteDiarioResponse ->
                cierreKey = null
                _uiState.update {
                    it.copy(
                        panelMode = FuentePanelMode.DETALLE,
                        cierre = CierreDiarioState(c),
                    )
                }
                avisar(OverlayMessages.cierreDiarioEjecutado())
                if (puedeVerDetalle) {
                    // Reloads the source captured when the close started, even if the selection
                    // has since changed.
                    cargarDetalle(fuenteId, true)
                }
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan-limit error also opens a dialog, on top of the inline error and the
                    // overlay message.
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo ejecutar el cierre" }
                _uiState.update {
                    it.copy(cierre = it.cierre.copy(isSubmitting = false, error = mensaje))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = {
                _uiState.update { it.copy(cierre = it.cierre.copy(isSubmitting = false)) }
            },
        ) {
            movimientoRepository.ejecutarCierreDiario(key, CierreDiarioRequest(fuenteId, fecha))
        }
    }
}
