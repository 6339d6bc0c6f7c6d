package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toSurtidosRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val ventaRemoteRepository: VentaRemoteRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())

    /** UUID operativo de la venta a cobrar. */
    private lateinit var ventaUuidSync: String

    /**
     * Confirma la venta con el backend: valida el stock, cobra la venta en una sola llamada
     * y, si el cobro se registra, finaliza el cobro localmente.
     */
    private fun confirmarConBackend() {
        // The request is built from this snapshot, so edits made after confirming do not change
        // what is sent.
        val st = _uiState.value
        // Both flags are set together before the coroutine starts, so a second tap while a charge
        // or stock check is running returns here instead of sending a duplicate charge.
        if (st.procesando || st.validandoStock) return

        val aperturaVigente = getAperturaVigente() ?: return

        _uiState.update {
            it.copy(
                procesando = true,
                validandoStock = true,
                fallbackOfflineMotivo = null,
                mostrarFallbackOffline = false
            )
        }

        val pagosLocal = buildPagosLocal(st)
        val montoRecibido = montoRecibidoDe(st)
        // This must be assigned before this method runs, or reading it throws before any state is
        // changed.
        val uuid = ventaUuidSync
        viewModelScope.launch {
            try {
                // Validación al confirmar: si falta stock, la venta no se cierra y se muestran los faltantes.
                val faltantes = validarStock(st.items)
                // When stock is short, both flags are cleared and the sale is never sent, so the
                // user can adjust the items and confirm again.
                if (faltantes.isNotEmpty()) {
                    _uiState.update { s ->
                        s.copy(
                            procesando = false,
                            validandoStock = false,
                            faltantes = faltantes.map { f -> redactarFaltante(f) }
                        )
                    }
                    return@launch
                }
                // This clears shortages left from an earlier failed attempt.
                _uiState.update { it.copy(validandoStock = false, faltantes = emptyList()) }

                val encabezado = ventaLocalRepository.obtenerEncabezado(uuid)
                    ?: error("Venta no encontrada en la base local: $uuid")

                val esFactura = st.tipoDocumento == TipoDocumento.FACTURA_CONTABLE
                val request = CobrarVentaRequest(
                    venta = CrearVentaRequest(
                        uuid,
                        st.tipoVenta,
                        st.metodoPago.toModalidadPago(),
                        null,
                        clienteId = st.clienteId,
                        caja = encabezado.cajaId,
                        clienteAliasCf = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                        direccionEntrega = st.direccionEntrega?.takeIf {
                            // The address is only sent for sales with preparation and delivery,
                            // and never when blank.
                            st.tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA && it.isNotBlank()
                        },
                        notas = st.observacion?.takeIf { it.isNotBlank() },
                        comentario = st.comentario?.takeIf { it.isNotBlank() },
                        fechaVencimiento = st.toFechaVencimiento(),
                        items = st.items.toLineasVentaRequest(),
                        surtidos = st.items.toSurtidosRequest().takeIf { it.isNotEmpty() }
                    ),
                    confirmacionPago = ConfirmarVentaRequest(
                        aperturaId = aperturaVigente,
                        pagos = buildPagosRemote(st, pagosLocal).takeIf { it.isNotEmpty() },
                        emitirFel = esFactura,
                        // null salvo factura contable.
                        felReceptorEmail = if (esFactura) st.clienteCorreo?.trim()?.takeIf { it.isNotBlank() }
                        else null
                    )
                )
                // A new random value is generated on every attempt, so retries never reuse it.
                val detalle = ventaRemoteRepository.cobrarVenta(UUID.randomUUID().toString(), request)

                log.info("confirmarConBackend() cobrada id=${detalle.id} apertura=$aperturaVigente fel=${detalle.fel?.estado}")
                finalizarCobro(detalle, aperturaVigente, pagosLocal, montoRecibido)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false, validandoStock = false) }
                throw e
            } catch (e: BackendException) {
                log.warning("confirmarConBackend() uuid=$uuid status=${e.statusCode} codigo=${e.codigo}")
                when {
                    // Status 0 is treated as no connection, which offers the offline fallback
                    // instead of failing.
                    e.statusCode == 0 -> _uiState.update {
                        it.copy(
                            procesando = false,
                            validandoStock = false,
                            // Sin red en el cobro se ofrece el fallback offline en lugar de un error.
                            fallbackOfflineMotivo = "Sin conexión con el servidor. La venta no se cobró en línea.",
                            mostrarFallbackOffline = true
                        )
                    }

                    else -> {
                        // The plan limit opens a dialog and also ends with a short terminal
                        // message.
                        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                            mostrarDialogError(e)
                        }
                        val msgTerminal = if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                            "Actualiza tu plan"
                        } else if (e.statusCode == 409) {
                            e.mensaje
                        } else {
                            "Error al registrar venta: ${e.mensaje}"
                        }
                        fallo(msgTerminal)
                    }
                }
            } catch (e: Exception) {
                log.severe("confirmarConBackend() uuid=$uuid ${e.message}")
                fallo("Error al registrar venta: ${e.message}")
            }
        }
    }

    private companion object {
        val log: Logger = Logger.getLogger(PagoViewModel::class.java.name)
    }
}
