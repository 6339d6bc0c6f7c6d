package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    // Opcional: sin él, la venta guardada no se encola para subir.
    private val ventaLoteSyncManager: VentaLoteSyncManager? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())
    /**
     * tryEmit never suspends. The one-slot buffer lets VentaConfirmada get through while a
     * collector is busy, but with no collector the event is dropped.
     */
    private val _events = MutableSharedFlow<PagoEvent>(extraBufferCapacity = 1)

    // Datos persistidos de la sesión de pago, por uuid de venta.
    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()
    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    private var ventaUuidSync: String = UUID.randomUUID().toString()

    private companion object {
        val log: Logger = Logger.getLogger("PagoViewModel")
    }

    fun guardarLocal(retenerSiempre: Boolean) {
        // The coroutine reads this snapshot, not the live state, so later edits to the form do not
        // change the sale being saved.
        val st = _uiState.value
        if (!st.puedeConfirmar) return
        // The block reason is stored and the dialog is closed, and nothing is saved.
        if (st.motivoGuardarLocalBloqueado != null) {
            _uiState.update {
                it.copy(
                    intentoGuardarLocalBloqueado = st.motivoGuardarLocalBloqueado,
                    mostrarDialogoGuardarLocal = false,
                )
            }
            return
        }
        // The procesando flag is set before the launch, so a second call made before this one
        // finishes returns here and the sale is not saved twice.
        if (st.procesando) return
        _uiState.update { it.copy(procesando = true, intentoGuardarLocalBloqueado = null) }

        val pagos = buildPagosLocal(st)
        val montoRecibido = montoRecibidoDe(st)
        // The uuid is captured once, so the saved sale, the sync queue, the persisted-map keys and
        // the reference number all use the same value.
        val uuid = ventaUuidSync
        val apertura = getAperturaVigente()

        viewModelScope.launch {
            try {
                ventaLocalRepository.confirmarVentaLocal(
                    uuid = uuid,
                    userId = st.clienteId,
                    clienteNombre = st.clienteEfectivo.nombre,
                    clienteAliasCf = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                    clienteNit = st.clienteNit?.takeIf { it.isNotBlank() },
                    clienteDireccion = st.clienteNombre?.takeIf { it.isNotBlank() },
                    clienteSegmento = st.clienteSegmento?.uppercase(),
                    pagos = pagos,
                    aperturaCajaId = apertura,
                )
                // Encola la subida de la venta; un fallo aquí solo se registra.
                runCatching {
                    ventaLoteSyncManager?.alGuardarVentaLocal(uuid, retenerSiempre)
                }.onFailure { log.warning("guardarLocal() no se pudo encolar la subida: ${it.message}") }
                // La venta ya quedó guardada: se descartan los datos persistidos de esta sesión.
                clientesPersistidos.remove(uuid)
                opcionesPersistidas.remove(uuid)
                // Detalle local de la venta recién guardada para el documento; null si no se pudo obtener.
                val docLocal = runCatching { ventaLocalRepository.obtenerVentaParaDocumento(uuid, creadoPorNombre()) }.getOrNull()
                val (cambioLabel, cambioValor) = extraInfo(st, montoRecibido)
                _uiState.update {
                    val resultadoCompleto = ResultadoPago(
                        metodoPago = it.metodoPago ?: MetodoPago.CONTADO,
                        cliente = it.clienteEfectivo,
                        total = it.total,
                        numeroReferencia = uuid,
                        tipoDocumento = it.tipoDocumento,
                        montoRecibido = montoRecibido,
                        cambioLabel = cambioLabel,
                        cambioValor = cambioValor,
                    )
                    it.copy(
                        procesando = false,
                        intentoGuardarLocalBloqueado = null,
                        mostrarDialogoGuardarLocal = false,
                        resultado = resultadoCompleto,
                        // Prioriza el detalle local; si no lo hay, conserva el que ya estaba cargado.
                        ventaDetalleCompleto = docLocal ?: it.ventaDetalleCompleto,
                    )
                }
                _events.tryEmit(PagoEvent.VentaConfirmada)
                abrirCajonSiEntraEfectivo(st)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false) }
                throw e
            } catch (e: Exception) {
                log.severe("guardarLocal() uuid=$uuid ${e.message}")
                fallo("Error al guardar: ${e.message}")
            }
        }
    }
}
