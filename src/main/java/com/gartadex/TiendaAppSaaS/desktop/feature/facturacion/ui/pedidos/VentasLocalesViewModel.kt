package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel de la lista de ventas locales sin turno.
 *
 * - [uiState]: lista reactiva desde [VentaLocalRepository.getSinTurnoFlow]; [VentaLocalUi]
 *   mapea solo lo que la lista muestra (no la entidad completa).
 * - [confirmarEliminar]: quita la venta pendiente de confirmacion; si falla se muestra un
 *   overlay de error.
 * - [editar]: revierte la venta para editarla y emite su uuidSync por [eventoEditarVenta].
 */
class VentasLocalesViewModel(
    private val repository: VentaLocalRepository,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentasLocalesUiState())
    val uiState: StateFlow<VentasLocalesUiState> = _uiState.asStateFlow()

    // Buffer de 1 para que la emision no quede suspendida sin suscriptores activos.
    private val _eventoEditarVenta = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val eventoEditarVenta: SharedFlow<String> = _eventoEditarVenta.asSharedFlow()

    /**
     * The zone is read once, so a later change to the system zone does not affect the dates that
     * are shown.
     */
    private val zona: ZoneId = ZoneId.systemDefault()
    private var observarJob: Job? = null

    init {
        observar()
    }

    /** Observador reactivo (collect) sobre getSinTurnoFlow(); reinicia el anterior si existe. */
    fun observar() {
        // Cancel the previous collector first so two collectors never write ventas into the same
        // state.
        observarJob?.cancel()
        _uiState.update { it.copy(cargando = true, error = null) }
        observarJob = viewModelScope.launch {
            try {
                repository.getSinTurnoFlow().collect { entidades ->
                    _uiState.update {
                        it.copy(cargando = false, error = null, ventas = entidades.map { v -> v.aUi() })
                    }
                }
            } catch (e: CancellationException) {
                // The cancellation is rethrown so that stopping this collector, which observar()
                // itself does on restart, is not shown as a read error.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    // The flow stops after an error. Only calling observar() again restarts it. A
                    // null exception message falls back to the fixed text.
                    it.copy(cargando = false, error = e.message ?: "No se pudieron leer las ventas locales")
                }
            }
        }
    }

    fun pedirEliminar(venta: VentaLocalUi) {
        _uiState.update { it.copy(pendienteEliminar = venta) }
    }

    fun cancelarEliminar() {
        // While a delete is running, the pending sale stays set until onFinally clears eliminando.
        if (_uiState.value.eliminando) return
        _uiState.update { it.copy(pendienteEliminar = null) }
    }

    /**
     * Quita la venta pendiente de confirmacion (operacion "eliminarVentaLocal"). Mientras corre,
     * [VentasLocalesUiState.eliminando] queda en true y la operacion es bloqueante.
     */
    fun confirmarEliminar() {
        val venta = _uiState.value.pendienteEliminar ?: return
        // This blocks a second confirmation while the first delete is still running. The sale was
        // captured above, so later changes to pendienteEliminar do not affect which sale gets
        // deleted.
        if (_uiState.value.eliminando) return
        _uiState.update { it.copy(eliminando = true) }
        ejecutarOperacion(
            isBloqueante = true,
            nombreOperacion = "eliminarVentaLocal",
            onSuccess = {
                _uiState.update { estado -> estado.copy(pendienteEliminar = null) }
            },
            onBackendError = { e ->
                val mensajeUsuario = e.mensaje.ifBlank { "No se pudo quitar la venta" }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensajeUsuario))
            },
            onFinally = {
                _uiState.update { estado -> estado.copy(eliminando = false) }
            },
        ) {
            // The repository work runs on the IO dispatcher, off the caller's thread.
            withContext(Dispatchers.IO) {
                repository.eliminarVentaCompleta(venta.idLocal)
            }
        }
    }

    /**
     * Revierte una venta aun no subida (revertirParaEditar) y emite su uuidSync por
     * [eventoEditarVenta]. Un fallo se informa con un overlay de error, como en confirmarEliminar.
     */
    fun editar(venta: VentaLocalUi) {
        // Sales that are already uploaded cannot be edited, and the editando flag drops repeated
        // taps until onFinally resets it.
        if (venta.yaSubida || _uiState.value.editando) return
        _uiState.update { it.copy(editando = true) }
        ejecutarOperacion(
            isBloqueante = true,
            nombreOperacion = "editarVentaLocal",
            onSuccess = {
                // Solo se emite cuando la reversion termino sin errores.
                _eventoEditarVenta.emit(venta.uuidSync)
            },
            onBackendError = { e ->
                val mensajeUsuario = e.mensaje.ifBlank { "No se pudo editar la venta" }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensajeUsuario))
            },
            onFinally = {
                _uiState.update { estado -> estado.copy(editando = false) }
            },
        ) {
            withContext(Dispatchers.IO) {
                repository.revertirParaEditar(venta.uuidSync)
            }
        }
    }

    private fun VentaEnCursoEntity.aUi(): VentaLocalUi {
        // fechaCreacion is in epoch milliseconds. For example, 0 in UTC shows as fecha "01/01" and
        // hora "00:00".
        val momento = Instant.ofEpochMilli(fechaCreacion).atZone(zona)
        // A blank client name becomes "Consumidor Final", and a blank reference becomes null.
        // yaSubida is true only when a remote id exists.
        return VentaLocalUi(
            idLocal = idLocal,
            uuidSync = uuidSync,
            cliente = clienteNombreSnapshot?.takeIf { it.isNotBlank() } ?: "Consumidor Final",
            referencia = nombreReferencia?.takeIf { it.isNotBlank() },
            fecha = "%02d/%02d".format(momento.dayOfMonth, momento.monthValue),
            hora = "%02d:%02d".format(momento.hour, momento.minute),
            totalCentavos = total / 100,
            yaSubida = ventaRemoteId != null,
        )
    }
}
