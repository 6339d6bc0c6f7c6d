package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class PagoViewModel : BaseViewModel() {

    private companion object {
        val log = Logger.getLogger(PagoViewModel::class.java.name)
    }

    private val _uiState = MutableStateFlow(PagoUiState())
    private val ventaLocalRepository : VentaLocalRepository = VentaLocalRepository.getInstance()

    // Opciones de venta y cliente guardados en memoria por uuid de venta.
    private val opcionesPersistidas: MutableMap<String, OpcionesVentaPersistidas> = mutableMapOf()
    private val clientesPersistidos: MutableMap<String, ClientePersistido> = mutableMapOf()

    private var ventaUuidSync: String = ""
    private var pagoOrigen: PagoOrigen = PagoOrigen.DesdePedidos

    private fun buildPagosSugeridos(st: PagoUiState): List<PagoVentaItemRequest>? {
        // Credit sales produce no suggested payments at all.
        if (st.metodoPago == MetodoPago.CREDITO) return null
        if (st.esMixto) {
            val items = st.pagos
                .filter { (it.monto ?: 0L) > 0L }
                .map { p ->
                    val monto = (p.monto ?: 0L).enDecimal()
                    PagoVentaItemRequest(
                        metodo     = p.tipo.toTipoPago(),
                        monto      = monto,
                        recibido   = if (p.tipo == MetodoPago.CONTADO) monto else null,
                        referencia = when (p.tipo) {
                            MetodoPago.TARJETA      -> p.autorizacion?.takeIf { it.isNotBlank() }
                            MetodoPago.TRANSFERENCIA -> p.referencia?.takeIf { it.isNotBlank() }
                            else                    -> null
                        },
                    )
                }
            // When every line has a null or zero amount, the result is null rather than an empty
            // list.
            return items.ifEmpty { null }
        }
        val montoTotal = st.total.enDecimal()
        return when (st.metodoPago) {
            MetodoPago.CONTADO -> listOf(
                PagoVentaItemRequest(
                    metodo   = TipoPagoVenta.EFECTIVO,
                    monto    = montoTotal,
                    recibido = st.montoRecibido?.takeIf { it > 0L }?.enDecimal() ?: montoTotal,
                )
            )
            MetodoPago.TARJETA -> listOf(
                PagoVentaItemRequest(
                    metodo     = TipoPagoVenta.TARJETA,
                    monto      = montoTotal,
                    referencia = st.autorizacion?.takeIf { it.isNotBlank() },
                )
            )
            MetodoPago.TRANSFERENCIA -> listOf(
                PagoVentaItemRequest(
                    metodo     = TipoPagoVenta.TRANSFERENCIA,
                    monto      = montoTotal,
                    referencia = st.referencia?.takeIf { it.isNotBlank() },
                )
            )
            MetodoPago.ABONADO -> {
                // El item de efectivo lleva solo el abono (o el total si no hay
                // abono) en `monto` y en `recibido`.
                val abono = st.montoAbono?.takeIf { it > 0L }?.enDecimal() ?: montoTotal
                listOf(
                    PagoVentaItemRequest(
                        metodo   = TipoPagoVenta.EFECTIVO,
                        monto    = abono,
                        recibido = abono,
                    )
                )
            }
            else -> null
        }
    }

    /**
     * Any other method, including ABONADO, maps to EFECTIVO.
     */
    private fun MetodoPago.toTipoPago(): TipoPagoVenta = when (this) {
        MetodoPago.CONTADO       -> TipoPagoVenta.EFECTIVO
        MetodoPago.TARJETA       -> TipoPagoVenta.TARJETA
        MetodoPago.TRANSFERENCIA -> TipoPagoVenta.TRANSFERENCIA
        else                     -> TipoPagoVenta.EFECTIVO
    }

    // ── Confirmación / transiciones ────────────────────────────────────────

    fun limpiar() {
        // A non-null resultado means the payment finished, so closing after paying skips
        // persisting client and options.
        val pagado  = _uiState.value.resultado != null
        // The snapshot and uuid are taken before the state is reset at the end, so the launched
        // coroutines persist the values as they were when leaving, not the empty state.
        val snapshot = _uiState.value
        val uuid    = ventaUuidSync
        // The origin goes back to DesdePedidos on every exit, paid or not.
        pagoOrigen  = PagoOrigen.DesdePedidos
        if (!pagado && uuid.isNotBlank()) {
            // Solo al volver atrás (no al cerrar tras pagar) persistimos cliente
            // + opciones.
            //
            // Patrón: actualización en memoria síncrona + persistencia local
            // en background.
            if (snapshot.clienteConfirmado) {
                clientesPersistidos[uuid] = ClientePersistido(
                    id = snapshot.clienteId,
                    nombre = snapshot.clienteNombre,
                    nit = snapshot.clienteNit,
                    tipoCliente = snapshot.clienteTipoCliente,
                    segmento = snapshot.clienteSegmento,
                    esConsumidorFinal = snapshot.esClienteCF,
                    aliasCf = snapshot.clienteAliasCF,
                )
                // CF sin alias no se persiste.
                val persistir = !snapshot.esClienteCF || snapshot.clienteAliasCF.isNotBlank()
                // The in-memory client is always stored. A consumidor final without an alias is
                // passed with persistir = false.
                viewModelScope.launch { persistirCliente(uuid, snapshot, persistir) }
            } else {
                // The in-memory map is updated synchronously. Repository failures are swallowed by
                // runCatching, so memory and local storage can diverge.
                clientesPersistidos.remove(uuid)
                viewModelScope.launch { runCatching { ventaLocalRepository.limpiarClientePedido(uuid) } }
            }
            opcionesPersistidas[uuid] = OpcionesVentaPersistidas(
                tipoVenta            = snapshot.tipoVenta,
                observacion          = snapshot.observacion,
                comentario           = snapshot.comentario,
                direccionEntrega     = snapshot.direccionEntrega,
                cotizacionVencimiento = snapshot.cotizacionVencimiento,
                nombreReferencia     = snapshot.nombreReferencia,
            )
            viewModelScope.launch {
                runCatching {
                    ventaLocalRepository.guardarOpcionesVenta(
                        ventaUuid   = uuid,
                        tipoVenta   = snapshot.tipoVenta.name,
                        observacion = snapshot.observacion?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }
        // This runs right after the launches. Those coroutines use only the captured uuid and
        // snapshot, so clearing here does not change what they save.
        ventaUuidSync = ""
        _uiState.value = PagoUiState()
    }

}
