package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@OptIn(ExperimentalUuidApi::class)
class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val impresora: ImpresoraTickets? = null,
) : BaseViewModel() {

    /** Única fuente de verdad de la pantalla. */
    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    /** Eventos efímeros entregados una sola vez a la UI. */
    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)

    /** Idempotency-Key del abono en curso; se reutiliza en los reintentos hasta que el abono se registra. */
    private var abonoEnCursoKey: String? = null

    /** Venta y abono del último comprobante a imprimir. */
    private var ultimoComprobante: Pair<VentaDetalleResponse, VentaPagoDetalleItemResponse>? = null

    /** Valida el formulario, genera (o reutiliza) la Idempotency-Key de ESTE abono y lanza el registro. */
    fun confirmarAbono() {
        val s = _uiState.value
        val form = s.abono ?: return
        if (form.isSubmitting) return
        val id = s.ventaId ?: return
        // With no loaded detail the balance counts as zero, so every positive amount fails the
        // check below.
        val saldo = s.detalle?.pago?.saldoPendiente ?: Decimal.ZERO
        val montoCents = form.montoCents
        if (montoCents == null || montoCents <= 0L) {
            actualizarAbono { it.copy(montoError = "Ingresa un monto válido.") }
            return
        }
        val monto = centavosADecimal(montoCents)
        // A positive difference rejects the amount; a balance of 100.00 rejects 100.01 but accepts
        // exactly 100.00.
        if (monto.minus(saldo).signum() > 0) {
            actualizarAbono {
                it.copy(montoError = "El monto excede el saldo pendiente (${formatearMonto(saldo)}).")
            }
            return
        }
        val fuente = form.fuenteSeleccionada
        if (fuente == null) {
            actualizarAbono { it.copy(error = "Selecciona una caja o cuenta para registrar el ingreso.") }
            return
        }
        // EFECTIVO → monto recibido (el backend calcula el cambio); no-efectivo → referencia operativa.
        val montoRecibido = if (form.tipoPago == TipoPagoVenta.EFECTIVO) {
            form.montoRecibidoCents?.let { centavosADecimal(it) }
        } else {
            null
        }
        val referencia = if (form.tipoPago != TipoPagoVenta.EFECTIVO) {
            form.referencia.takeIf { !it.isBlank() }
        } else {
            null
        }
        val request = RegistrarAbonoRequest(
            fuente.aperturaCajaId,
            listOf(
                PagoVentaItemRequest(
                    form.tipoPago,
                    monto,
                    montoRecibido,
                    referencia,
                    fuenteDineroId = if (fuente.esCajaOperativa) null else fuente.fuenteDineroId,
                )
            )
        )
        // The key is cleared only on success, so a retry after an error or a lost connection sends
        // the same key and the backend can recognise a repeated abono.
        val key = abonoEnCursoKey ?: Uuid.random().toString().also { abonoEnCursoKey = it }
        // A zero difference means this abono settles the whole balance, e.g. 100.00 against a
        // balance of 100.00.
        val mensaje = if (monto.minus(saldo).signum() == 0) {
            "Venta saldada en su totalidad"
        } else {
            "Abono registrado correctamente"
        }
        // Captured before the request so the receipt uses the sale as it stood when confirming;
        // cargar(id) refreshes the screen afterwards.
        val detallePrevio = s.detalle
        // Printing is requested only when a printer was injected.
        val imprimir = form.imprimirComprobante && impresora != null
        actualizarAbono { it.copy(isSubmitting = true, error = null) }

        ejecutarOperacion(
            mostrarCarga = true,
            nombreOperacion = "registrarAbono",
            onExito = { abonos ->
                abonoEnCursoKey = null
                // El abono recién registrado es el más reciente entre los no eliminados.
                val nuevoAbono = if (imprimir && detallePrevio != null) {
                    abonos.filter { !it.eliminado }.maxByOrNull { it.fechaPago }
                } else {
                    null
                }
                if (_uiState.value.ventaId == id) {
                    // When printing, the form stays open while reintentarComprobante runs;
                    // otherwise the panel returns to credit management and the form is discarded.
                    if (nuevoAbono != null) {
                        ultimoComprobante = detallePrevio!! to nuevoAbono
                        _uiState.update { it.copy(mensajeExito = mensaje) }
                        reintentarComprobante()
                    } else {
                        _uiState.update {
                            it.copy(
                                mensajeExito = mensaje,
                                panelMode = VentaPanelMode.GESTION_CREDITO,
                                abono = null,
                            )
                        }
                    }
                    cargar(id)
                }
                if (form.tipoPago == TipoPagoVenta.EFECTIVO && fuente.esCajaOperativa) {
                    impresora?.let { imp ->
                        viewModelScope.launch {
                            imp.abrirCajon(fuente)
                        }
                    }
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisarError(e, "No se pudo registrar el abono. Revisa tu conexión y reintenta.")
                if (_uiState.value.ventaId == id) {
                    actualizarAbono {
                        it.copy(
                            isSubmitting = false,
                            error = e.mensaje.ifBlank { "No se pudo registrar el abono. Revisa tu conexión y reintenta." },
                        )
                    }
                }
            },
            onSinConexion = {
                actualizarAbono {
                    it.copy(
                        isSubmitting = false,
                        error = "Sin internet. Tu abono se guardará automáticamente al reconectarte."
                    )
                }
            },
            accion = { repository.registrarAbono(key, id, request) },
        )
    }
}
