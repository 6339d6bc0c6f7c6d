package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.NetworkResult
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toSurtidosRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val ventaRemoteRepository: VentaRemoteRepository,
    private val clienteRepository: ClienteRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())
    private val _events = MutableSharedFlow<PagoEvent>()
    /**
     * Keyed by sale uuid; entries are removed once that sale reaches the backend.
     */
    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()
    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()
    private var ventaUuidSync: String = ""

    private suspend fun crearBorradorEnNube() {
        // The request is built from this single snapshot, so state changes after this point are
        // not sent.
        val st   = _uiState.value
        val uuid = ventaUuidSync

        try {
            // error() throws IllegalStateException, which ends in the generic catch and reaches
            // the user through fallo.
            val encabezado = ventaLocalRepository.obtenerEncabezado(uuid) ?: error("Venta no encontrada en la base local: $uuid")
            val request = CrearVentaRequest(
                uuid                 = uuid,
                tipoVenta            = st.tipoVenta,
                modalidadPago        = st.metodoPago.toModalidadPago(),
                vendedorId           = null,
                clienteId            = st.clienteId,
                cajaId               = encabezado.cajaId,
                clienteAliasCF       = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                nombreReceptor       = if (st.tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA)
                    st.direccionEntrega?.takeIf { it.isNotBlank() } else null,
                pagos                = buildPagosSugeridos(st),
                observacion          = st.observacion?.takeIf { it.isNotBlank() },
                comentario           = st.comentario?.takeIf { it.isNotBlank() },
                fechaVencimiento     = st.toFechaVencimiento(),
                lineas               = st.items.toLineasVentaRequest(),
                surtidosSucursal     = st.items.toSurtidosRequest().takeIf { it.isNotEmpty() },
            )
            val idempotencyKey = UUID.randomUUID().toString()
            val ventaRemota = ventaRemoteRepository.crearVenta(idempotencyKey, request)
            // The local order and both cached maps are cleared only after crearVenta returns. If
            // it throws, they stay in place and the same uuid can be sent again.
            ventaLocalRepository.eliminarPedido(uuid)
            clientesPersistidos.remove(uuid)
            opcionesPersistidas.remove(uuid)
            log.info("crearBorradorEnNube() OK remoteId=${ventaRemota.id}")
            _uiState.update { it.copy(
                procesando    = false,
                items         = emptyList(),
                error         = null,
                resultadoPago = ResultadoPago(
                    metodoPago       = it.metodoPago ?: MetodoPago.CONTADO,
                    clienteEfectivo  = it.clienteEfectivo,
                    total            = it.total,
                    ventaId          = uuid,
                    numeroDocumento  = ventaRemota.numeroDocumento ?: "Pedido #${ventaRemota.numeroInterno}",
                ),
            ) }
            _events.tryEmit(PagoEvent.PedidoRegistrado)
        } catch (e: CancellationException) {
            _uiState.update { it.copy(procesando = false) }
            throw e
        } catch (e: BackendException) {
            log.warning("crearBorradorEnNube() uuid=$uuid status=${e.statusCode} codigo=${e.codigo}")
            // For PLAN_LIMIT_EXCEEDED the backend message is replaced by a short hint and a dialog
            // is shown as well. Other codes pass the backend message through.
            val mensaje = if (e.codigo == "PLAN_LIMIT_EXCEEDED") "Actualiza tu plan" else e.mensaje
            if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
            fallo("Error al registrar pedido: $mensaje")
        } catch (e: Exception) {
            log.severe("crearBorradorEnNube() uuid=$uuid ${e.message}")
            fallo("Error al registrar pedido: ${e.message}")
        }
    }

    // ── FEL Pipeline ─────────────────────────────────────────────────────────

    private fun crearReceptorFelYCobrar() {
        val st   = _uiState.value
        // Without a client repository this step does nothing.
        val repo = clienteRepository ?: return
        // Ignores repeated taps while a payment is already running.
        if (st.procesando) return
        _uiState.update { it.copy(procesando = true, error = null, receptorListo = false) }
        viewModelScope.launch {
            // st was read before procesando was set, so the receptor is built from the pre-update
            // state.
            val resultado = withContext(Dispatchers.IO) { repo.createReceptor(st) }
            val nitParaEmision = resultado.consumerId ?: return@launch fallo(resultado.exceptionMessage ?: "No se pudo crear el consumidor para facturación")

            // "SIN_GUARDAR" in the user field marks that fiscal credentials must not be stored.
            val esSinGuardar      = st.fiscalUsuario == "SIN_GUARDAR"
            val tieneCredenciales = !st.fiscalUsuario.isNullOrBlank() && !st.fiscalPassword.isNullOrBlank()
            // Credentials are persisted only when not marked SIN_GUARDAR, both user and password
            // are non-blank, and a clienteId exists. Otherwise the receptor is ready at once.
            if (!esSinGuardar && tieneCredenciales && st.clienteId != null) {
                val clienteCreadoId = st.clienteId
                _uiState.update { it.copy(persistiendoFiscal = true, errorFEL = null, excepcionFiscal = null) }

                try {
                    val encabezado = ventaLocalRepository.obtenerEncabezado(ventaUuidSync) ?: error("Venta no encontrada")
                    repo.updateIdentificadoresFiscales(clienteId = clienteCreadoId, nit = st.fiscalUsuario, alias = st.clienteAliasCF, fallbackTimestamp = encabezado.fechaVenta)
                    val certResultado = withContext(Dispatchers.IO) { repo.createOrUpdateCredencialesFEL(clienteId = clienteCreadoId, nit = st.fiscalUsuario, passwordPlain = st.fiscalPassword) }
                    if (certResultado is NetworkResult.Success) {
                        // The client is cached for this sale only when the FEL credentials were
                        // stored.
                        clientesPersistidos[ventaUuidSync] = ClientePersistido(
                            clienteId   = clienteCreadoId,
                            nombre      = st.clienteAliasCF ?: st.fiscalUsuario ?: "",
                            nitFiscal   = st.fiscalUsuario,
                            efectivo    = 0L,
                            tieneFiscal = true,
                        )
                    }
                    // On a non-success result the user is asked whether to continue without
                    // saving.
                    if (certResultado !is NetworkResult.Success) {
                        _uiState.update { it.copy(persistiendoFiscal = false, errorFEL = "No se pudieron guardar las credenciales FEL. Continuar sin guardar?") }
                        return@launch
                    }
                    _uiState.update { it.copy(persistiendoFiscal = false, errorFEL = null, receptorDreamsId = nitParaEmision) }
                    confirmarSiVentaExiste(clienteCreadoId)
                } catch (e: Exception) {
                    // Only the exception path keeps the client id in state alongside the prompt.
                    _uiState.update { it.copy(persistiendoFiscal = false, excepcionFiscal = e.message, errorFEL = "Error al guardar credenciales FEL. Continuar sin guardar?", pendingClienteId = clienteCreadoId) }
                }
            } else {
                _uiState.update { it.copy(receptorDreamsId = nitParaEmision, errorFEL = null, procesando = false, receptorListo = true) }
            }
        }
    }

    companion object {
        private val log = Logger.getLogger(PagoViewModel::class.java.name)
    }
}
