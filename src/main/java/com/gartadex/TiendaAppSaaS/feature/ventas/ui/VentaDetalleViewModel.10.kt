package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarDatosAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarDevolucionRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository
) : BaseViewModel() {

    private val aritmetica = AritmeticaDecimal

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    /**
     * One-shot events for the screen, kept out of the UI state.
     */
    private val eventos = Channel<VentaDetalleEvento>()

    // Clave de idempotencia de la devolución en curso.
    private var devolucionEnCursoKey: String? = null

    /**
     * Actualiza la terminación y la referencia de un abono ya registrado y,
     * si la venta sigue seleccionada, recarga el ticket para reflejar los
     * valores nuevos. No cierra el panel ni dispara Actualizada.
     */
    fun actualizarDatosAbono(abonoId: Long, terminacion: String?, referencia: String?) {
        val estadoActual = _uiState.value
        // Ignores repeat taps while an update is in flight; the flag is cleared in alFinalizar
        // whatever the outcome.
        if (estadoActual.isSubmittingPagoInfo) return
        val ventaId = estadoActual.ventaId ?: return

        _uiState.update { it.copy(isSubmittingPagoInfo = true) }
        ejecutarOperacion(
            true,
            operationName = "actualizarDatosAbono",
            onSuccess = {
                if (_uiState.value.ventaId == ventaId) cargar(ventaId)
            },
            alFinalizar = {
                _uiState.update { it.copy(isSubmittingPagoInfo = false) }
            }
        ) {
            repository.actualizarDatosAbono(
                ventaId = ventaId,
                ventaAbonoId = abonoId,
                request = ActualizarDatosAbonoRequest(
                    metodoPagoTerminacion = terminacion,
                    referenciaPago = referencia
                )
            )
        }
    }

    /**
     * Arma el request de devolución a partir del form y lo registra.
     *
     * La clave de idempotencia se reutiliza en cada reintento hasta que la
     * devolución se registra con éxito.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarDevolucion() {
        val devolucion = _uiState.value.devolucion ?: return
        if (devolucion.isSubmitting) return
        val motivo = devolucion.motivo ?: run {
            actualizarDevolucion { it.copy(mensaje = "Elegí un motivo de devolución") }
            return
        }
        // Lines with zero or negative quantity are left out of the request.
        val lineasADevolver = devolucion.lineas.filter { it.cantidad.signum() > 0 }
        if (lineasADevolver.isEmpty()) {
            actualizarDevolucion {
                it.copy(mensaje = "Indicá al menos una cantidad a devolver")
            }
            return
        }
        val fuenteId = devolucion.fuenteSeleccionadaId
        if (devolucion.requiereFuente && fuenteId == null) {
            actualizarDevolucion {
                it.copy(mensaje = "Elegí la fuente donde se descuenta el reembolso")
            }
            return
        }

        // fuenteId is sent only when the return requires a source, even if one is still selected.
        val request = RegistrarDevolucionRequest(
            motivo = motivo,
            notas = devolucion.nota.trim().ifBlank { null },
            fuenteId = if (devolucion.requiereFuente) fuenteId else null,
            lineas = lineasADevolver.map { linea ->
                RegistrarDevolucionRequest.LineaDevolucionRequest(
                    ventaDetalleId = linea.ventaDetalleId,
                    cantidad = if (linea.esPorPresentacion) {
                        // Presentation quantities are sent in base units, with the typed amount as
                        // cantidadOriginal; for example, 2 packs with factor 12 send cantidad 24
                        // and cantidadOriginal 2.
                        aritmetica.multiplicar(linea.cantidad, linea.factorConversion)
                    } else {
                        linea.cantidad
                    },
                    cantidadOriginal = if (linea.esPorPresentacion) linea.cantidad else null,
                    reingresaStock = linea.reingresaStock,
                    // Solo viaja cuando no se reingresa stock.
                    motivoConsumoCodigo = if (linea.reingresaStock) null else linea.motivoConsumo
                )
            }
        )
        // Reuses the key from a failed or cancelled attempt, so a retry of the same return carries
        // the same idempotency key; it is cleared only on success.
        val key = devolucionEnCursoKey ?: Uuid.random().toString().also {
            devolucionEnCursoKey = it
        }
        val ventaId = devolucion.ventaId

        actualizarDevolucion { it.copy(isSubmitting = true, mensaje = null) }
        // A cancelled call only clears isSubmitting, with no message, and keeps the key.
        ejecutarOperacion(
            true,
            operationName = "registrarDevolucion",
            onSuccess = { resp ->
                devolucionEnCursoKey = null
                if (_uiState.value.ventaId == ventaId) {
                    // The selected sale may have changed while the request ran; only the sale that
                    // was submitted gets its panel closed and reloaded. Actualizada is sent either
                    // way.
                    _uiState.update {
                        it.copy(
                            mensaje = "Devolución ${resp.referencia} registrada",
                            panelMode = VentaPanelMode.DETALLE,
                            devolucion = null
                        )
                    }
                    cargar(ventaId)
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                avisarError(e, "No se pudo registrar la devolución")
                if (_uiState.value.ventaId == ventaId) {
                    // On failure the form stays open for a retry; a blank server message falls
                    // back to the generic text.
                    actualizarDevolucion {
                        it.copy(
                            isSubmitting = false,
                            mensaje = e.mensaje.ifBlank { "No se pudo registrar la devolución" }
                        )
                    }
                }
            },
            alCancelar = {
                actualizarDevolucion { it.copy(isSubmitting = false) }
            }
        ) {
            repository.registrarDevolucion(key, ventaId, request)
        }
    }

}
