package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.logging.Logger

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val clienteRepository: ClienteRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())

    /**
     * These are keyed by the sale uuid held in ventaUuidSync.
     */
    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    private var ventaUuidSync: String = ""

    // ── Selección de cliente ──────────────────────────────────────

    private fun aplicarClienteResuelto(cliente: ClienteResumenResponse, nitFallback: String) {
        // Changing clienteId makes replies for the previous client be dropped. Credit info is
        // cleared before a possible reload.
        _uiState.update { st -> st.copy(
            clienteId = cliente.id,
            modoOperacion = "",
            clienteNombre = cliente.nombreCompleto ?: "",
            nitCliente = cliente.nit ?: nitFallback,
            tipoCliente = cliente.tipoCliente,
            telefonoCliente = cliente.telefono ?: "",
            clienteConfirmado = true,
            mostrarRegistroCliente = false,
            esClienteCF = false,
            datosFiscalRequeridos = emptyList(),
            // La info de crédito del cliente anterior ya no aplica.
            clienteInfoPago = null,
            buscandoCliente = false,
            buscarClienteError = null,
        ) }
        // This reads the state after the update. Credit is only looked up for a method other than
        // CONTADO, and never when no method is chosen yet.
        val metodo = _uiState.value.metodoPago
        if (metodo != null && metodo != MetodoPago.CONTADO) cargarInfoPagoCliente(cliente.id)
    }

    fun seleccionarCF() {
        // Setting clienteId to null makes any pagoSelector reply still in flight fail the
        // clienteId check, so it is dropped.
        _uiState.update { st -> st.copy(
            clienteId = null,
            modoOperacion = "",
            clienteNombre = "Consumidor Final",
            nitCliente = "CF",
            tipoCliente = "CONTADO",
            error = null,
            telefonoCliente = "",
            correoCliente = "",
            clienteConfirmado = true,
            mostrarRegistroCliente = false,
            esClienteCF = true,
            datosFiscalRequeridos = emptyList(),
            clienteInfoPago = null,
            clienteSinCredito = false,
            buscarClienteError = null,
        ) }
    }

    fun limpiarCliente() {
        // Clear persisted cliente
        clientesPersistidos.remove(ventaUuidSync)
        // The uuid is captured before launching, so a later change to ventaUuidSync cannot
        // redirect the clear. Repository failures are ignored, and the UI is reset either way.
        val uuid = ventaUuidSync
        viewModelScope.launch {
            runCatching { ventaLocalRepository.limpiarClientePedido(uuid) }
        }
        _uiState.update { st ->
            st.copy(
            nitBusqueda = "",
            buscarClienteError = null,
            clienteId = null,
            clienteNombre = "",
            nitCliente = "",
            tipoCliente = "",
            modoOperacion = "",
            telefonoCliente = "",
            correoCliente = "",
            datosFiscalRequeridos = emptyList(),
            error = null,
            clienteConfirmado = false,
            mostrarRegistroCliente = false,
            esClienteCF = false,
            clienteInfoPago = null,
            clienteInfoPagoCargando = false,
            clienteSinCredito = false,
        ) }
    }

    // ── Cambio de método de pago ──────────────────────────────────

    fun setMetodoPago(m: MetodoPago) {
        // Any method change drops the payment confirmation and the registered payments. Only the
        // fields of the newly chosen method are reset.
        _uiState.update { st ->
            val base = st.copy(
                metodoPago = m,
                pagoConfirmado = false,
                pagosRegistrados = emptyList(),
            )
            when (m) {
                MetodoPago.TARJETA       -> base.copy(
                    ultimos4Tarjeta        = "",
                    autorizacionTarjeta    = "",
                )
                MetodoPago.TRANSFERENCIA -> base.copy(
                    referenciaTransferencia = "",
                )
                MetodoPago.ABONADO       -> base.copy(
                    montoAbono = null,
                    fechaAbono = null,
                )
                MetodoPago.CONTADO, MetodoPago.CREDITO -> base
            }
        }
        // Post-cambio: con el nuevo metodoPago en estado, re-evalúa si procede
        // verificar o limpiar los datos de crédito del cliente confirmado.
        val st = _uiState.value
        // CONTADO never uses credit, so both the loaded info and the no-credit flag are dropped.
        if (m == MetodoPago.CONTADO) {
            _uiState.update { s -> s.copy(
                clienteInfoPago = null,
                clienteSinCredito = false,
            ) }
        } else if (st.clienteSinCredito) {
            // Cliente ya cargado SIN línea: se mantiene sin crédito en el nuevo método.
            _uiState.update { s -> s.copy(
                // evita repintar el badge con datos viejos
                clienteInfoPago = null,
                clienteSinCredito = true,
            ) }
        } else if (st.clienteConfirmado && !st.esClienteCF) {
            // This does nothing when no client id is set.
            st.clienteId?.let { cargarInfoPagoCliente(it) }
        }
    }

    /**
     * Consulta `pagoSelector(clienteId)` (límite + saldo) y lo guarda en estado.
     * Best-effort: si falla se loguea y solo termina la carga.
     */
    private fun cargarInfoPagoCliente(clienteId: Long) {
        // Without a client repository, credit info is never loaded and stays null.
        val repo = clienteRepository ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(clienteInfoPagoCargando = true) }
            try {
                val info = repo.pagoSelector(clienteId)
                // Ignorar resultado si el cliente ya cambió mientras volaba la request.
                if (_uiState.value.clienteId != clienteId) return@launch
                val bloqueado = info.tipoAjusteCredito == "BLOQUEO"
                val limite = info.limiteCredito.centavos()
                // Crédito permitido y sin bloqueo pero sin cupo: nada que otorgar →
                // el crédito queda inutilizable y se comporta como "sin línea".
                val sinLinea = info.permiteCredito && !bloqueado && limite <= 0L
                _uiState.update { it.copy(
                    clienteInfoPago = ClienteInfoPagoUiModel(
                        limite,
                        info.saldoPendiente.centavos(),
                        info.saldoDisponible.centavos(),
                        info.permiteCredito,
                        bloqueado,
                        sinLinea,
                        info.observacion,
                    ),
                    clienteInfoPagoCargando = false,
                    clienteSinCredito = !(!bloqueado && info.permiteCredito && !sinLinea),
                ) }
            } catch (e: CancellationException) {
                // On the JVM, the coroutine CancellationException is this same
                // java.util.concurrent type, so rethrowing keeps cancellation working.
                throw e // nunca tragarse cancelación de coroutine
            } catch (e: Exception) {
                log.warning("pagoSelector() ${e.message}")
                // Error: solo termina la carga.
                _uiState.update { it.copy(
                    clienteInfoPagoCargando = false,
                ) }
            }
        }
    }

    private companion object {
        val log: Logger = Logger.getLogger(PagoViewModel::class.java.name)
    }
}
