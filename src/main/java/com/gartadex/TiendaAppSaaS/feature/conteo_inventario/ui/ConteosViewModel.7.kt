package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val deviceInfo: DeviceInfoProvider? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    /**
     * Idempotency key paired with the trimmed observation it was created for. It is cleared on
     * success or when the dialog is closed.
     */
    private var crearInicialIntento: Pair<String, String>? = null

    // ── Crear conteo inicial ──────────────────────────────────────────────────────

    fun abrirCrearInicial() {
        if (!puedeCrear) return
        _uiState.update { it.copy(crearInicial = ConteoInicialCrearState()) }
    }

    fun cerrarCrearInicial() {
        // The dialog and its key stay in place until the pending request reports back.
        if (_uiState.value.crearInicial?.isSubmitting == true) return
        crearInicialIntento = null
        _uiState.update { it.copy(crearInicial = null) }
    }

    fun setCrearInicialObservacion(v: String) = _uiState.update {
        // Editing clears the previous error message.
        it.copy(crearInicial = it.crearInicial?.copy(observacion = v.take(255), mensaje = null))
    }

    fun confirmarCrearInicial() {
        val dialog = _uiState.value.crearInicial ?: return
        // Stops a second submit while a request is in flight.
        if (dialog.isSubmitting || !puedeCrear) return

        // Whitespace-only text is sent as null rather than an empty string.
        val obs = dialog.observacion.trim().takeIf { it.isNotBlank() }

        // Reuse the previous attempt's key while the observation is unchanged.
        val key = crearInicialIntento
            ?.takeIf { it.second == (obs ?: "") }
            ?.first
            ?: Uuid.random().toString()
        // A blank observation is stored as "". A retry with the same text reuses the key, and
        // edited text gets a new key.
        crearInicialIntento = key to (obs ?: "")

        _uiState.update { it.copy(crearInicial = dialog.copy(isSubmitting = true, mensaje = null)) }

        ejecutarOperacion(
            true,
            operacion = "crearConteoInicial",
            onExito = { conteoId ->
                crearInicialIntento = null
                _uiState.update { it.copy(conteoId = conteoId, crearInicial = null) }
                avisar(OverlayMessages.exitoOperacion("Conteo inicial creado. Ábrelo para empezar a capturar"))
                cargar(0)
            },
            onErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Plan-limit errors also open a dialog, besides the inline message and
                    // overlay.
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje?.takeIf { it.isNotBlank() } ?: "No se pudo crear el conteo inicial"
                _uiState.update {
                    it.copy(crearInicial = it.crearInicial?.copy(
                        isSubmitting = false,
                        mensaje = mensaje
                    ))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onBloqueadoOcupado = {
                _uiState.update { it.copy(crearInicial = it.crearInicial?.copy(isSubmitting = false)) }
                avisarOcupado()
            }
        ) {
            val dispositivo = try {
                deviceInfo?.getDeviceInfo()?.deviceName?.take(80)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed device lookup only drops the device name. It does not block creating
                // the count.
                null
            }
            val request = CrearConteoInicialRequest(observacion = obs, dispositivo = dispositivo)
            repository.crearInicial(key, request)
        }
    }

    // ── Confirmar conteo actual ───────────────────────────────────────────────────

    fun abrirConfirmar() {
        if (!puedeCerrar || !_uiState.value.puedeConfirmar) return
        _uiState.update { it.copy(confirmar = ConfirmarConteoState()) }
    }

    fun cerrarConfirmar() {
        if (_uiState.value.confirmar?.isConfirmando == true) return
        _uiState.update { it.copy(confirmar = null) }
    }

}
