package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.NetworkConnectivityMonitor
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.ui.OverlayManager
import com.gartadex.TiendaAppSaaS.core.ui.ToastManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(FlowPreview::class, ExperimentalUuidApi::class)
@HiltViewModel
class ConteosViewModel @Inject constructor(
    private val repository: ConteoRepository,
    networkConnectivityMonitor: NetworkConnectivityMonitor,
    toastManager: ToastManager,
    overlayManager: OverlayManager,
    sessionManager: SessionManager,
    authRepository: AuthRepository,
) : BaseViewModel(
    networkConnectivityMonitor = networkConnectivityMonitor,
    toastManager = toastManager,
    overlayManager = overlayManager,
    sessionManager = sessionManager,
    authRepository = authRepository,
    screenName = "Conteos de inventario",
) {

    private val _uiState = MutableStateFlow(ConteosUiState())

    /**
     * Idempotency key paired with the attempt it was issued for (itemId, quantity,
     * presentacionId). It is cleared only when the save succeeds.
     */
    private var registroIntento: Pair<String, Triple<Long, Decimal, Long>>? = null

    /**
     * Registra / actualiza el conteo del ítem con la cantidad CONTADA tecleada.
     * Idempotente: reintentar la misma captura reutiliza la misma clave. Al éxito se limpia el
     * registro y se refresca el conteo.
     */
    fun confirmarRegistro() {
        val estado = _uiState.value.registro ?: return
        // Blocks a second submission while one is in flight.
        if (estado.isSubmitting || !puedeCapturar) return
        // Captured now so the refresh after success targets the count selected at confirmation
        // time.
        val conteoId = _uiState.value.selectedId ?: return
        // Normalizes the typed text before parsing: " 3." becomes "3", ".5" becomes "0.5", and "."
        // becomes empty.
        val texto = estado.cantidad.trim().trimEnd('.').let { if (it.startsWith('.')) "0$it" else it }
        if (texto.isEmpty()) {
            _uiState.update {
                it.copy(
                    registro = estado.copy(
                        errorCantidad = "Teclea la cantidad (si no hallaste nada, escribe 0)",
                    ),
                )
            }
            return
        }
        // Text that Decimal rejects with IllegalArgumentException counts as invalid, the same as a
        // negative value.
        val cantidad = try { Decimal(texto) } catch (e: IllegalArgumentException) { null }
        // Zero is accepted so an item that was not found can still be recorded.
        if (cantidad == null || cantidad.signum() < 0) {
            _uiState.update {
                it.copy(registro = estado.copy(errorCantidad = "Cantidad inválida"))
            }
            return
        }
        val intento = Triple(estado.itemId, cantidad, estado.presentacionId)
        // Reuse the previous key only when item, quantity and presentation all match the last
        // attempt. Any change gets a fresh random key, so the backend treats it as a new write.
        val idempotencyKey = registroIntento?.takeIf { it.second == intento }?.first
            ?: Uuid.random().toString()
        // The key is stored before sending, so a retry after an error or going offline sends the
        // same key again.
        registroIntento = idempotencyKey to intento
        val request = AgregarRegistroConteoRequest(cantidadContada = cantidad, presentacionId = estado.presentacionId)
        _uiState.update {
            it.copy(registro = estado.copy(errorCantidad = null, mensajeError = null, isSubmitting = true))
        }
        // Guarda el registro; al terminar (con o sin éxito) se apaga el estado de envío.
        ejecutarOperacion(
            mostrarOverlay = true,
            operationName = "registrarConteo",
            onSuccess = { _: ConteoRegistroResponse ->
                registroIntento = null
                _uiState.update { it.copy(registro = null) }
                refrescarTrasEscritura(conteoId)
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo guardar el registro" }
                _uiState.update { it.copy(registro = it.registro?.copy(mensajeError = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOffline = {
                _uiState.update { it.copy(registro = it.registro?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onCancel = {
                _uiState.update { it.copy(registro = it.registro?.copy(isSubmitting = false)) }
            },
            operation = { repository.agregarRegistro(idempotencyKey, conteoId, estado.itemId, request) },
        )
    }

}
