package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ReasignarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VentaDetalleViewModel : BaseViewModel() {

    private val repository: VentaRemoteRepository =
        appContainer.ventaRemoteRepository

    /**
     * When there is no bus, overlay messages are skipped.
     */
    private val uiMessageBus: UiMessageBus? = appContainer.uiMessageBus

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    /**
     * Buffered so sending an event does not wait for a collector unless the buffer is full.
     */
    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)

    private var generacion = 0

    fun confirmarReasignarCliente() {
        val dialog = _uiState.value.cambiarCliente ?: return
        // Ignores repeat taps while a submission is in flight.
        if (dialog.isSubmitting) return

        val cliente = dialog.seleccionado
        if (cliente == null) {
            _uiState.update {
                it.copy(
                    cambiarCliente = dialog.copy(error = "Selecciona un cliente")
                )
            }
            return
        }

        // The trimmed reason is both validated and sent, so surrounding spaces never reach the
        // request.
        val motivo = dialog.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update {
                it.copy(
                    cambiarCliente = dialog.copy(error = "El motivo es obligatorio")
                )
            }
            return
        }

        // With no sale loaded, this returns before the dialog is marked as submitting.
        val id = _uiState.value.ventaId ?: return

        // Old errors are cleared and submitting is set before the request starts, so the guard
        // above already holds.
        _uiState.update {
            it.copy(
                cambiarCliente = dialog.copy(
                    error = null,
                    isSubmitting = true,
                    errorEnvio = null
                )
            )
        }

        ejecutarAccion(
            operacion = "reasignarCliente",
            ventaId = id,
            bloque = {
                repository.reasignarCliente(
                    id,
                    ReasignarClienteRequest(cliente.id, motivo)
                )
            },
            alTerminar = { it.copy(cambiarCliente = null) },
            alFallar = { s, mensaje ->
                s.copy(
                    cambiarCliente = s.cambiarCliente?.copy(
                        isSubmitting = false,
                        errorEnvio = mensaje
                    )
                )
            }
        )
    }

    private fun ejecutarAccion(
        operacion: String,
        ventaId: Long,
        bloque: suspend () -> Unit,
        alTerminar: (VentaDetalleUiState) -> VentaDetalleUiState,
        alFallar: (VentaDetalleUiState, String?) -> VentaDetalleUiState
    ) {
        ejecutarOperacion(
            true,
            operacion = operacion,
            bloque = bloque,
            alCompletado = {
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update(alTerminar)
                    cargar(ventaId)
                }

                eventos.send(VentaDetalleEvento.Actualizada)
            },
            alError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan limit error gets its own dialog in addition to the overlay message
                    // below.
                    mostrarDialogError(e)
                }

                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update { s ->
                        alFallar(
                            s,
                            e.mensaje?.takeIf { it.isNotBlank() }
                        )
                    }
                }

                uiMessageBus?.emit(
                    e.mensaje
                        ?.takeIf { it.isNotBlank() }
                        ?.let(OverlayMessages::errorOperacion)
                        ?: OverlayMessages.errorGenerico()
                )
            },
            alGuardarPendiente = {
                if (_uiState.value.ventaId == ventaId) {
                    // A busy result goes through alFallar so the dialog leaves its submitting
                    // state and shows why.
                    _uiState.update { s ->
                        alFallar(
                            s,
                            "Hay otra operación en curso"
                        )
                    }
                }
            }
        )
    }

    private suspend fun <T> leerSinFallar(
        bloque: suspend () -> T
    ): T? {
        return try {
            // A cancellation is rethrown so a cancelled load stops here instead of continuing as
            // if the read had merely failed.
            bloque()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure becomes null, which the caller turns into an empty list plus a
            // "failed" flag.
            null
        }
    }

    private fun cargar(ventaId: Long) {
        // Cada carga recibe un ticket; las respuestas de cargas anteriores se descartan
        val ticket = ++generacion

        _uiState.update {
            it.copy(
                isLoading = true,
                cargaInicialError = null
            )
        }

        ejecutarOperacion(
            false,
            operacion = "detalleVenta",
            bloque = {
                repository.obtenerVenta(ventaId)
            },
            alCompletado = { venta ->
                if (ticket != generacion) return@ejecutarOperacion

                val eventosVenta = leerSinFallar {
                    repository.obtenerEventosVenta(ventaId)
                }.orEmpty()

                val notas = leerSinFallar {
                    repository.obtenerNotas(ventaId)
                }

                val devoluciones = leerSinFallar {
                    repository.obtenerDevoluciones(ventaId)
                }

                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    // A failed event read shows as an empty list with no flag, unlike notes and
                    // returns.
                    it.copy(
                        isLoading = false,
                        venta = venta,
                        eventos = eventosVenta,
                        notas = notas.orEmpty(),
                        notasFallaron = notas == null,
                        devoluciones = devoluciones.orEmpty(),
                        devolucionesFallaron = devoluciones == null,
                        cargaInicialError = null
                    )
                }

                cargarDocumentoAutomatico(
                    ventaId = ventaId,
                    ticket = ticket,
                    resultado = venta.documento
                )
            },
            alError = { e ->
                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    it.copy(
                        isLoading = false,
                        cargaInicialError = mensajeBackend(
                            fallback = "No se pudo cargar la venta.",
                            codigo = e.codigo,
                            mensaje = e.mensaje
                        )
                    )
                }
            },
            alFinalizar = {
                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    it.copy(isLoading = false)
                }
            }
        )
    }
}
