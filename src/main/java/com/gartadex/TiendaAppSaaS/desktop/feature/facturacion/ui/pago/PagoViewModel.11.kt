package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.PagoLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val impresora: ImpresoraTickets?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())

    private val _events = MutableSharedFlow<PagoEvent>()

    // Estado per-venta guardado en memoria, indexado por UUID de venta.
    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()
    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    private var ventaUuidSync: String = ""

    private suspend fun finalizarCobro(
        detalle: VentaDetalleResponse, aperturaId: Long,
        pagos: List<PagoLocal>,
        montoRecibido: Long,
    ) {
        // This snapshot predates the update below, so extraInfo and the cash-drawer check read the
        // state as it was when the charge started.
        val st = _uiState.value
        val uuid = ventaUuidSync

        // 1. Persistir localmente.
        ventaLocalRepository.confirmarVentaLocal(
            ventaUuid    = uuid,
            idCliente    = st.clienteId,
            clienteEfectivoNombre = st.clienteEfectivo.nombre,
            clienteAlias = st.clienteAliasCF.ifBlank { null },
            clienteNit   = st.clienteNit.ifBlank { null },
            clienteNombre = st.clienteNombre.ifBlank { null },
            clienteSegmento = st.clienteSegmento?.uppercase(Locale.ROOT),
            pagos        = pagos,
            aperturaId   = aperturaId,
        )
        // 2. Hidratar del server.
        ventaLocalRepository.guardarDatosServidor(
            ventaUuid       = uuid,
            ventaVentaId    = detalle.id,
            numeroInterno   = detalle.numeroInterno,
            numeroDocumento = detalle.numeroDocumento,
            estadoVenta     = detalle.estadoVenta,
        )

        // Limpiar estado per-venta persistido en memoria.
        clientesPersistidos.remove(uuid)
        // Cleared only after both repository calls return; if either throws, the in-memory
        // per-sale options and client stay available for a retry.
        opcionesPersistidas.remove(uuid)


        // 3. Emitir UI state
        val (extraLabel, extraValor) = extraInfo(st, montoRecibido)

        _uiState.update {
            val resultado = ResultadoPago(
                metodoPago = it.metodoPago ?: MetodoPago.CONTADO,
                clienteEfectivo = it.clienteEfectivo,
                total = it.total,
                ventaUuid = uuid,
                numeroDocumento = detalle.numeroDocumento
                    ?: "%06d".format(detalle.numeroInterno),
                tipoDocumento = it.tipoDocumento,
                montoRecibido = montoRecibido,
                extraLabel = extraLabel,
                extraValor = extraValor,
                fel = detalle.fel
            )

            it.copy(resultado = resultado, ventaDetalle = detalle)
        }

        _events.tryEmit(PagoEvent.VentaConfirmada)

        // Abrir el cajón de dinero tras el éxito del cobro si entró efectivo.
        abrirCajonSiEntraEfectivo(st)
    }

    /**
     * Abre el cajón conectado a la impresora POS si el cobro involucra efectivo.
     * Se lanza EN BACKGROUND para no bloquear el flujo.
     */
    private fun abrirCajonSiEntraEfectivo(st: PagoUiState) {
        // For a split payment, the drawer opens only if one part is CONTADO; for a single method,
        // CONTADO and ABONADO both count as cash.
        val entraEfectivo = if (st.esMixto) {
            st.pagos.any { it.tipo == MetodoPago.CONTADO }
        } else {
            st.metodoPago == MetodoPago.CONTADO ||
                    st.metodoPago == MetodoPago.ABONADO
        }
        if (!entraEfectivo) return
        val imp = impresora ?: return  // sin impresora disponible → no abre cajón

        // Launched separately so finalizarCobro returns without waiting for the printer.
        viewModelScope.launch { imp.abrirCajon() }
    }
}
